/*
 * Dispatches an incoming URI by its path to one of five social-module screens, starting the
 * matching activity from the given context. The social contacts path also reports a trace event
 * before opening its page. The result tells the router whether the URI was taken: true for any
 * non-empty path, false for a null or empty one.
 */
package com.didi.theonebts.business.social.router;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.didi.carmate.common.dispatcher.UriHandler;
import com.didi.carmate.common.utils.BtsTraceUtil;
import com.didi.theonebts.business.social.BtsBlackListActivity;
import com.didi.theonebts.business.social.BtsFollowedMeListActivity;
import com.didi.theonebts.business.social.BtsMatchListActivity;
import com.didi.theonebts.business.social.BtsPhoneContactsSettingActivity;
import com.didi.theonebts.business.social.BtsSocialHomePageActivity;

public class BtsUriHandler implements UriHandler {
    @Override
    public boolean route(Context context, Uri uri) {
        String path = uri.getPath();
        boolean handled = false;
        // TextUtils.isEmpty treats both null and empty paths as empty, so such URIs return false
        // and open nothing.
        if (!TextUtils.isEmpty(path)) {
            switch (path) {
                case "/beatles/social_contacts":
                    // The trace is reported before the page starts, tagging this entry with
                    // launcher 1.
                    BtsTraceUtil.trace("bts_social_virtual_event").add("launcher", 1).report();
                    BtsSocialHomePageActivity.startInNewTask(context);
                    break;
                case "/beatles/social_follows":
                    BtsFollowedMeListActivity.startNewTask(context);
                    break;
                case "/beatles/social_wayfellow":
                    BtsMatchListActivity.startWithNewTask(context);
                    break;
                case "/beatles/profile/blacklist":
                    BtsBlackListActivity.start(context);
                    break;
                case "/beatles/social_phone":
                    BtsPhoneContactsSettingActivity.startFromContext(context);
                    break;
                default:
                    // An unlisted path starts nothing.
                    break;
            }
            // Any non-empty path counts as handled, even without a matching page
            handled = true;
        }
        return handled;
    }
}
