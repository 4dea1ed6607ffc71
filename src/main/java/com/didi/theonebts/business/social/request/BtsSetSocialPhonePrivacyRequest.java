/*
 * Sends the contact privacy switch. The value is stored exactly as given, with no check that it is
 * 1 or 0, and BtsSocialPrivacyResult reads any non-zero value back as open.
 */
package com.didi.theonebts.business.social.request;

import com.didi.carmate.common.net.http.BtsApiRequest;

public class BtsSetSocialPhonePrivacyRequest implements BtsApiRequest {
    /**
     * 1 open, 0 closed.
     */
    public int contactPrivacySwitch;

    public BtsSetSocialPhonePrivacyRequest(int contactPrivacySwitch) {
        this.contactPrivacySwitch = contactPrivacySwitch;
    }

    @Override
    public String getApiPath() {
        return "/social/privacy/set";
    }
}
