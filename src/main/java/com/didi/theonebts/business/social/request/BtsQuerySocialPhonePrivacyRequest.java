/*
 * Takes no parameters; it exists only to name the privacy query path.
 */
package com.didi.theonebts.business.social.request;

import com.didi.carmate.common.net.http.BtsApiRequest;

public class BtsQuerySocialPhonePrivacyRequest implements BtsApiRequest {
    @Override
    public String getApiPath() {
        return "/social/privacy/query";
    }
}
