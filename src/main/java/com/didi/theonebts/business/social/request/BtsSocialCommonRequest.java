/*
 * One mutable request reused across loads: callers set its paging fields before each send. lastuid
 * starts at "0", the value the home page also sends for every load except load-more.
 */
package com.didi.theonebts.business.social.request;

import com.didi.carmate.common.net.http.BtsApiRequest;

/**
 * One path for the social lists; type picks the answer: 1 who follows me, 2 people on my routes,
 * 10 the social home page.
 */
public class BtsSocialCommonRequest implements BtsApiRequest {
    public int type;
    public int isGetCount;
    public int filter;
    public int rolesFilter;
    public int start;
    public String lastuid = "0";
    public long lastUserFollowTime;
    public long timeStamp;
    public int refreshType;

    public BtsSocialCommonRequest(int type) {
        this.type = type;
    }

    @Override
    public String getApiPath() {
        return "/social/common";
    }
}
