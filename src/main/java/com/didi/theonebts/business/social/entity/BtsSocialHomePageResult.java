/*
 * Response for the home page: list holds this page's people grouped by follow state, and
 * hasNextPage is an int flag. refreshType is transient, so serialisers that honour the modifier
 * leave it out.
 */
package com.didi.theonebts.business.social.entity;

import com.didi.carmate.common.model.BtsBaseObject;

import java.util.List;

public class BtsSocialHomePageResult extends BtsBaseObject {
    public int hasNextPage;
    public List<FriendGroup> list;
    /**
     * With isGetCount 1: the unread people, and the groups they stand in.
     */
    public int totalRedCount;
    public List<FriendGroup> groups;
    public transient int refreshType;

    /**
     * People of one follow state: 4 we follow each other, 1 I follow.
     */
    public static class FriendGroup {
        public int follow;
        public List<BtsSocialFriendItemEntity> data;
    }
}
