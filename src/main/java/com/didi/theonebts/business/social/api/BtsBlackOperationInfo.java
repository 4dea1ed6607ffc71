/*
 * Data only: the affected uid and whether that user is now blocked.
 */
package com.didi.theonebts.business.social.api;

/**
 * Posted on BTS_USER_BLACK_IN_OUT_EVENT when a user is blocked or unblocked elsewhere.
 */
public class BtsBlackOperationInfo {
    public String uid;
    public boolean inBlack;
}
