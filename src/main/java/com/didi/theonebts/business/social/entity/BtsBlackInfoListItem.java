/*
 * Plain fields; BtsBlackListAdapter shows name and detail and matches rows by uid.
 */
package com.didi.theonebts.business.social.entity;

/**
 * One blocked user.
 */
public class BtsBlackInfoListItem {
    public String uid;
    public String name;
    public String detail;
}
