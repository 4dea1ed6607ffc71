// Stand-in for the app SDK's address.
package com.didi.sdk.address.address.entity;

import java.io.Serializable;

public class Address implements Serializable {
    public String displayName;

    public String getDisplayName() {
        return displayName;
    }
}
