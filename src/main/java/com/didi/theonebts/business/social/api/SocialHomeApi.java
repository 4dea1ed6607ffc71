package com.didi.theonebts.business.social.api;

/**
 * What the host asks of the social plug-in through its service loader.
 */
public interface SocialHomeApi {
    /**
     * Posts the unread count and its groups on "new_social_message".
     */
    void requestNewMessageCount();
}
