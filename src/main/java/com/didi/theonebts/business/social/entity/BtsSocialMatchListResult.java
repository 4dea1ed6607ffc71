/*
 * Response for one page of matches: the people in list, plus two filter sets, each a
 * FilterMappingEntity whose defaults names the key to preselect. isEmpty treats a null list like
 * an empty one, so callers need no separate null check.
 */
package com.didi.theonebts.business.social.entity;

import com.didi.carmate.common.model.BtsBaseObject;

import java.util.List;

public class BtsSocialMatchListResult extends BtsBaseObject {
    public String title;
    public String subTitle;
    public int hasNextPage;
    public List<BtsSocialFriendItemEntity> list;
    /**
     * My routes, defaults the chosen key.
     */
    public FilterMappingEntity filterMapping;
    /**
     * The roles (0 all, 1 drivers, 2 passengers), defaults the chosen key.
     */
    public FilterMappingEntity filterRoles;
    public transient int refreshType;

    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }

    public static class FilterMappingEntity {
        public int defaults;
        public List<BtsSocialFilterItem> list;
    }
}
