/*
 * Plain data; key identifies the choice, and BtsSocialCommonRouteSpinner builds its labels from
 * the four text fields.
 */
package com.didi.theonebts.business.social.entity;

/**
 * One choice of a filter spinner: a route of mine (time, from, line, to) or a role (fromName only).
 */
public class BtsSocialFilterItem {
    public int key;
    public String time;
    public String fromName;
    public String line;
    public String toName;
}
