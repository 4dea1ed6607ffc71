/*
 * Supplies SocialHomeApi through ServiceProvider. requestNewMessageCount broadcasts counts over
 * EventBus, and onFollowResult updates the list item, consumes the one-time follow guide and may
 * then prompt for a route, in that order.
 */
package com.didi.theonebts.business.social;

import android.content.Context;
import android.support.annotation.Nullable;

import com.didi.carmate.common.net.http.BtsHttpClient;
import com.didi.carmate.common.net.http.BtsRequestCallback;
import com.didi.carmate.common.net.http.BtsTypedCallback;
import com.didi.carmate.common.user.BtsUserInfoStore;
import com.didi.theonebts.business.social.api.SocialHomeApi;
import com.didi.theonebts.business.social.entity.BtsSocialHomePageResult;
import com.didi.theonebts.business.social.request.BtsSocialCommonRequest;
import com.didichuxing.foundation.spi.annotation.ServiceProvider;

import org.simple.eventbus.EventBus;

@ServiceProvider(SocialHomeApi.class)
public class SocialNotifier implements SocialHomeApi {

    // 刷新未读数

    @Override
    public void requestNewMessageCount() {
        // Sent with isGetCount = 1; nothing returns to the caller.
        final BtsSocialCommonRequest request = new BtsSocialCommonRequest(10);
        request.isGetCount = 1;
        BtsRequestCallback<BtsSocialHomePageResult> listener = new BtsRequestCallback<BtsSocialHomePageResult>() {
            @Override
            public void onRequestSuccess(@Nullable BtsSocialHomePageResult btsSocialCommonResult) {
                super.onRequestSuccess(btsSocialCommonResult);
                if (btsSocialCommonResult != null) {
                    // Two posts share the tag new_social_message with different payloads: the
                    // total count, then the groups when present. A null result or a failure posts
                    // nothing.
                    EventBus.getDefault().post(btsSocialCommonResult.totalRedCount, "new_social_message");
                    if (btsSocialCommonResult.groups != null) {
                        EventBus.getDefault().post(btsSocialCommonResult.groups, "new_social_message");
                    }
                }
            }
        };
        BtsHttpClient.getInstance().send(request, new BtsTypedCallback<BtsSocialHomePageResult>(listener) {
        });
    }

    public void onFollowResult(Context context, int followed, String uid) {
        SocialFollowHelper.postListItemStatus(uid, followed);
        // Once marked here, showFollowDialog no longer shows its one-time follow dialog.
        SocialFollowHelper.markFollowGuideShown(context);

        // 关注后弹出配置路线的弹框

        final BtsUserInfoStore store = BtsUserInfoStore.getInstance();
        if (!store.hasRoute() && store.canAddRoute()) {
            if (followed == 1 || followed == 4) {
                // from 4 makes the dialog record the mypage trace events.
                SocialFollowHelper.showAddRouteDialog(context, followed, 4);
            }
        }

    }
}
