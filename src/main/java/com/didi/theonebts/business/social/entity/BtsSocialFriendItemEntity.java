/*
 * Plain row data; setIsLastItem only ever sets isLastItem to true, and nothing here clears it.
 */
package com.didi.theonebts.business.social.entity;

/**
 * One person in a friend list. follow: 0 none, 1 I follow, 2 follows me, 4 we follow each other.
 */
public class BtsSocialFriendItemEntity {
    public String uid;
    public String name;
    public String detail;
    public int follow;
    public long followTime;
    public transient boolean isLastItem;

    public void setIsLastItem() {
        isLastItem = true;
    }
}
