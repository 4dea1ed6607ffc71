/*
 * Asks for one page of the blacklist; page is public, so callers can change it between sends.
 */
package com.didi.theonebts.business.social.request;

import com.didi.carmate.common.net.http.BtsApiRequest;

public class BtsBlackListRequest implements BtsApiRequest {
    public int page;

    public BtsBlackListRequest(int page) {
        this.page = page;
    }

    @Override
    public String getApiPath() {
        return "/social/blacklist";
    }
}
