/*
 * Static helpers for follow actions on the social pages. They decide whether one-time guides still
 * need showing, post list item status changes over EventBus, record trace events and show the
 * follow and add-route dialogs. Guide state lives in static in-memory flags backed by
 * BtsSocialPrefs, so prefs are read only while a flag allows it and written once when it flips.
 * showFollowDialog chooses between the add-route prompt and the one-time follow dialog from the
 * user's route state, and both dialog paths need an Activity as their Context.
 */
package com.didi.theonebts.business.social;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.didi.carmate.common.prefs.BtsSocialPrefs;
import com.didi.carmate.common.user.BtsUserInfoStore;
import com.didi.carmate.common.utils.BtsStringUtils;
import com.didi.carmate.common.utils.BtsTraceUtils;
import com.didi.carmate.framework.ui.dialog.BtsAlertDialog;
import com.didi.carmate.framework.ui.dialog.BtsDialogFactory;
import com.didi.carmate.framework.web.BtsJsFunction;
import com.didi.carmate.framework.web.BtsWebActivity;
import com.didi.carmate.framework.web.BtsWebContainer;
import com.didi.carmate.framework.web.BtsWebJsBridge;
import com.didi.carmate.social.R;
import com.didi.theonebts.business.social.widget.FriendItemView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class SocialFollowHelper {

    /**
     * Starts true; once false it stays false for the life of the process, and prefs are no longer
     * read.
     */
    private static boolean followGuideFlag = true;
    private static boolean contactsFlag = true;

    public static boolean shouldShowFollowGuide(Context context) {

        if (!followGuideFlag) {
            return false;
        } else {
            // While the flag is true, the stored value is read again on every call.
            followGuideFlag = BtsSocialPrefs.getInstance(context).getFollowGuideFlag();
        }

        return followGuideFlag;
    }

    public static void markFollowGuideShown(Context context) {
        // Does nothing once the flag is false, including when shouldShowFollowGuide set it false
        // from prefs, so prefs are cleared at most once per process.
        if (followGuideFlag) {
            followGuideFlag = false;
            BtsSocialPrefs.getInstance(context).clearFollowGuideFlag();
        }

    }

    private static String getFollowedTitle(Context context, int isFriend) {
        // isFriend 1 picks one title; every other value picks the other.
        return BtsStringUtils.getString(context, isFriend == 1 ? R.string.bts_social_followed_ok_title : R.string.bts_social_followed_each_title);
    }

    private static String getFollowedDesc(Context context, int isFriend) {
        final BtsUserInfoStore store = BtsUserInfoStore.getInstance();
        int descId;

        // Four descriptions: canAddRoute picks the pair, and isFriend 1 picks within it.
        if (!store.canAddRoute()) {
            descId = isFriend == 1 ? R.string.bts_social_followed_ok_desc_a : R.string.bts_social_followed_ok_desc_b;
        } else {
            descId = isFriend == 1 ? R.string.bts_social_followed_ok_desc_c : R.string.bts_social_followed_ok_desc_d;
        }

        return BtsStringUtils.getString(context, descId);
    }

    private static String getFollowedButtonText(Context context, int isFriend) {
        return BtsStringUtils.getString(context, R.string.bts_social_followed_ok_btn);
    }

    public static void postListItemStatus(String uid, int status) {
        // Empty uids and statuses outside 0 to 4 are dropped without notice.
        if (!TextUtils.isEmpty(uid) && status >= 0 && status <= 4) {
            FriendItemView.FriendStatusEvent event = new FriendItemView.FriendStatusEvent(status, uid);
            EventBus.getDefault().post(event, "social_update_list_item_status");
        }
    }

    /**
     * Opposite sense to followGuideFlag: once true it stays true, and prefs are no longer read.
     */
    private static boolean mypageFlag = false;

    public static boolean shouldShowMypageGuide(Context context) {

        if (mypageFlag) {
            return true;
        } else {
            mypageFlag = BtsSocialPrefs.getInstance(context).getMypageGuideFlag();
        }

        return mypageFlag;
    }

    public static void markMypageGuideShown(Context context) {
        // Sets the flag in memory and in prefs, after which shouldShowMypageGuide returns true
        // without reading prefs.
        if (!mypageFlag) {
            mypageFlag = true;
            BtsSocialPrefs.getInstance(context).setMypageGuideFlag();
        }
    }

    public static void trackUserStatus(String url) {
        // Status runs from 1 to 6: 1 is not a driver, 2 a certified driver, 3 any other driver,
        // with 3 added when the user has no route. Example: an uncertified driver with no route
        // reports 3 + 3 = 6.
        int status = 1;

        final BtsUserInfoStore store = BtsUserInfoStore.getInstance();

        if (!store.isDriver()) {
            status = 1;
        } else {
            status = store.isDriverCertified() ? 2 : 3;
        }

        if (store.hasRoute()) {
            status += 0;
        } else {
            status += 3;
        }

        final Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("status", status);
        // The url is used as the trace event name.
        BtsTraceUtils.trace(url, params);
    }

    public static void showAddRouteDialog(Context context, final int followed, final int from) {
        // The cast sits outside the try, so a Context that is not an Activity throws here; the
        // null check covers only a null context.
        final Activity activity = (Activity) context;
        if (activity != null) {
            // from 4 selects the mypage trace names and any other value the contacts names, for
            // the show event and for both buttons.
            if (from == 4) {
                trackFrom(from, "beat_*_x_mypage_pop_sw");
            } else {
                trackFrom(from, "beat_*_x_contacts_pop_sw");
            }

            try {
                String followedTitle = BtsStringUtils.getString(activity, R.string.bts_social_followed_ok_title);
                String desc = BtsStringUtils.getString(activity, R.string.bts_social_add_route_desc);
                String okBtn = BtsStringUtils.getString(activity, R.string.bts_social_add_route_ok);
                String cancel = BtsStringUtils.getString(activity, R.string.bts_social_add_route_cancel);

                // followed 1 picks one icon; any other value picks the other.
                BtsDialogFactory.createTwoButtonDialog(activity, followed == 1 ? R.drawable.bts_attention_dialog_icon : R.drawable.bts_attention_each_dialog_icon, followedTitle
                        , desc, okBtn, cancel
                        , new BtsAlertDialog.Callback() {
                        @Override
                        public void onConfirm() {
                            // 添加路线
                            if (from == 4) {
                                trackFrom(from, "beat_*_x_mypage_add_ck");
                            } else {
                                trackFrom(from, "beat_*_x_contacts_add_ck");
                            }

                            // Confirm opens BtsSocialGuideTwoActivity with the same from value and
                            // 1.
                            BtsSocialGuideTwoActivity.startFromPageAndSource(activity, from
                                    , 1);
                        }

                        @Override
                        public void onCancel() {
                            // 暂不配置
                            if (from == 4) {
                                trackFrom(from, "beat_*_x_mypage_notadd_ck");
                            } else {
                                trackFrom(from, "beat_*_x_contacts_notadd_ck");
                            }
                        }
                    })
                        .show("social_first_add_route_dialog");
            } catch (Exception e) {
                // Any exception while building or showing the dialog is printed and swallowed, so
                // the caller never learns of it.
                e.printStackTrace();
            }
        }
    }

    private static void trackFrom(int from, String event) {
        final Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("from", from);
        BtsTraceUtils.trace(event, params);
    }

    public static void showFollowDialog(Context context, final int isFriend, final int from) {
        // Only isFriend 1 or 4 shows anything; other values return at once.
        if (isFriend == 1 || isFriend == 4) {
            // 关注弹框展示顺序：如果没有路线就显示引导配置路线；否则展示第一次关注展示弹框
            if (BtsUserInfoStore.getInstance().canAddRoute() && !BtsUserInfoStore.getInstance().hasRoute()) {
                // The add-route prompt takes priority and leaves the one-time follow guide
                // unconsumed.
                showAddRouteDialog(context, isFriend, from);
            } else if (shouldShowFollowGuide(context)) {
                final Activity activity = (Activity) context;

                if (activity != null) {
                    markFollowGuideShown(context); // 标记该弹框只展示一次
                    // The guide was already marked shown above, so it counts as used even if
                    // building or showing the dialog throws.
                    try {
                        String followedTitle = getFollowedTitle(activity, isFriend);
                        String btnText = getFollowedButtonText(activity, isFriend);
                        String desc = getFollowedDesc(activity, isFriend);

                        BtsDialogFactory.createOneButtonDialog(activity, isFriend == 1 ? R.drawable.bts_attention_dialog_icon : R.drawable.bts_attention_each_dialog_icon, followedTitle, desc, btnText
                                , new BtsAlertDialog.Callback() {
                                @Override
                                public void onConfirm() {
                                    // DO NOTHING
                                }

                                @Override
                                public void onCancel() {
                                    // DO NOTHING
                                }
                            })
                                .show("social_first_follow_dialog");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void openWebWithUserInfo(Context context, String url) {
        // Opens the url in a web page that requires login and exposes one JS function,
        // updateUserInfo.
        new BtsWebActivity.Builder(context, url)
                .setNeedLogin(true)
                .setJsBridge(new BtsWebJsBridge() {
                    @Nullable
                    @Override
                    public BtsJsFunction[] getJsFunctions(final BtsWebContainer web) {
                        BtsJsFunction jsHandler = new BtsJsFunction("updateUserInfo", new BtsJsFunction.Handler() {
                            @Override
                            public JSONObject handle(JSONObject jsonObject) {
                                // When the page calls updateUserInfo, BtsMatchListActivity starts
                                // and the container's result is set to RESULT_OK; null goes back
                                // to the page.
                                BtsMatchListActivity.start(web.getContext());
                                web.setResult(Activity.RESULT_OK, null);
                                return null;
                            }
                        });
                        return new BtsJsFunction[]{jsHandler};
                    }
                })
                .start();
    }

}
