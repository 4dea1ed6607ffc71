// Stand-in for the app SDK's address picker result.
package com.didi.sdk.address.address;

import com.didi.sdk.address.address.entity.Address;

import java.io.Serializable;

public class AddressResult implements Serializable {
    public Address address;
}
