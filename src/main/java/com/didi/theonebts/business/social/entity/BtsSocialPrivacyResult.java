/*
 * The switch stays an int; isPrivacyOpen counts any non-zero value as open, not only 1.
 */
package com.didi.theonebts.business.social.entity;

import com.didi.carmate.common.model.BtsBaseObject;

public class BtsSocialPrivacyResult extends BtsBaseObject {
    public int contactPrivacySwitch;

    public boolean isPrivacyOpen() {
        return contactPrivacySwitch != 0;
    }
}
