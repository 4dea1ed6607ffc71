/*
 * One page of people on BtsBaseObject. hasNextPage is an int flag, not a boolean, and refreshType
 * is transient, so serialisers that honour the modifier leave it out.
 */
package com.didi.theonebts.business.social.entity;

import com.didi.carmate.common.model.BtsBaseObject;

import java.util.List;

public class BtsSocialFollowedMeListResult extends BtsBaseObject {
    public String title;
    public int hasNextPage;
    public List<BtsSocialFriendItemEntity> list;
    /**
     * Set by the store from the load type, not sent by the server.
     */
    public transient int refreshType;
}
