/*
 * Checks SocialFollowHelper, SocialNotifier and the two-address route guide from the outside,
 * through dialogs, started intents, broadcasts, event-bus posts, toasts and trace logs. Pages are
 * opened through the router against the served data. readyGuide is the shared step: it starts the
 * guide from the host and fills both addresses, one through the picker's result and one through a
 * local broadcast. Tests that read event-bus posts register an Inbox only around the call and read
 * what it stored afterwards.
 */
package com.didi.theonebts.business.social;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.didi.carmate.common.map.sug.BtsSugPageStarter;
import com.didi.carmate.common.prefs.BtsSocialPrefs;
import com.didi.carmate.common.user.BtsUserInfoStore;
import com.didi.carmate.framework.service.BtsServiceLoader;
import com.didi.carmate.framework.web.BtsWebActivity;
import com.didi.carmate.social.R;
import com.didi.sdk.address.address.AddressResult;
import com.didi.sdk.address.address.entity.Address;
import com.didi.theonebts.business.social.api.SocialHomeApi;
import com.didi.theonebts.business.social.entity.BtsSocialHomePageResult;
import com.didi.theonebts.business.social.widget.BtsSocialCommonRouteSpinner;
import com.didi.theonebts.business.social.widget.FriendItemView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@RunWith(RobolectricTestRunner.class)
public class FollowHelperTest extends SocialTestBase {

    /**
     * Two methods share the new_social_message tag and differ only by parameter type, so the int
     * count and the group list land in separate fields.
     */
    public static class Inbox {
        Integer count;
        List<BtsSocialHomePageResult.FriendGroup> groups;
        FriendItemView.FriendStatusEvent status;

        @Subscriber(tag = "new_social_message")
        public void onCount(int count) {
            this.count = count;
        }

        @Subscriber(tag = "new_social_message")
        public void onGroups(List<BtsSocialHomePageResult.FriendGroup> groups) {
            this.groups = groups;
        }

        @Subscriber(tag = "social_update_list_item_status")
        public void onStatus(FriendItemView.FriendStatusEvent status) {
            this.status = status;
        }
    }

    private static Address address(String name) {
        Address address = new Address();
        address.displayName = name;
        return address;
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The route guide started by the host with both addresses set: one picked, one broadcast. */
    private BtsSocialGuideTwoActivity readyGuide(Activity host) {
        BtsSocialGuideTwoActivity guide = start(shadowOf(host).getNextStartedActivity());
        // Submit starts disabled and stays so until both addresses are set.
        assertFalse(guide.findViewById(R.id.submit).isEnabled());

        tap(guide.findViewById(R.id.line3_con));
        Intent picker = shadowOf(guide).getNextStartedActivity();
        assertEquals(BtsSugPageStarter.ACTION_PICK_ADDRESS, picker.getAction());
        AddressResult picked = new AddressResult();
        picked.address = address("Home");
        shadowOf(guide).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("ExtraAddressResult", picked));
        assertEquals("Home", text(guide, R.id.line_3_value));
        assertFalse(guide.findViewById(R.id.submit).isEnabled());

        // The end address arrives by local broadcast with select set to end, not as an activity
        // result.
        LocalBroadcastManager.getInstance(guide).sendBroadcast(
                new Intent("oldstatus").putExtra("select", "end").putExtra("address", address("Gym")));
        settle();
        assertEquals("Gym", text(guide, R.id.line_4_value));
        // Once filled, the value shows and line_4_de is hidden.
        assertTrue(guide.findViewById(R.id.line_4_value).isShown());
        assertFalse(guide.findViewById(R.id.line_4_de).isShown());
        assertTrue(guide.findViewById(R.id.submit).isEnabled());
        return guide;
    }

    @Test
    public void routeGuideFromTheAddRouteDialogTakesTimesAndAddressesAndAddsTheRoute() throws Exception {
        serve(DATA);
        Activity host = open("/beatles/social_follows");
        SocialFollowHelper.showAddRouteDialog(host, 1, 4);
        // The positive button of the add-route dialog is what starts the guide read below.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        BtsSocialGuideTwoActivity guide = readyGuide(host);
        tap(guide.findViewById(R.id.line1_con));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 6:45 shows zero-padded as 06:45.
        time.updateTime(6, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("06:45", text(guide, R.id.line_1_value));

        // When reached from the add-route dialog, a successful submit shows a toast, raises the
        // common route count to 1 and finishes the guide without starting another page.
        tap(guide.findViewById(R.id.submit));
        waitFor(() -> "Route saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, BtsUserInfoStore.getInstance().getCommonRouteCount());
        assertTrue(guide.isFinishing());
        assertNull(shadowOf(guide).getNextStartedActivity());

        Activity matches = open("/beatles/social_wayfellow");
        waitFor(() -> texts(matches).contains("Home - Office"));
        tap(((BtsSocialCommonRouteSpinner) matches.findViewById(R.id.bts_social_spinner)).titleButton);
        // Dialog rows use the full label: time, then from - to, then the line, so this route reads
        // 06:45 Home - Gym back 18:00.
        assertEquals("06:45 Home - Gym back 18:00", shadowOf(latestDialog()).getItems()[2].toString());
    }

    @Test
    public void routeGuideGivesTheButtonBackOnFailureThenOpensTheMatchListOrTheInfoPage() throws Exception {
        serve(DATA);
        Activity host = open("/beatles/social_follows");
        BtsSocialGuideTwoActivity.startFromPage(host, 1);
        BtsSocialGuideTwoActivity guide = readyGuide(host);
        // With the server stopped the save fails; the toast asks for a retry and submit is enabled
        // again.
        server.stop();
        tap(guide.findViewById(R.id.submit));
        waitFor(() -> "The route was not saved, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(guide.findViewById(R.id.submit).isEnabled());

        serve(DATA);
        tap(guide.findViewById(R.id.submit));
        waitFor(() -> "Route saved".equals(ShadowToast.getTextOfLatestToast()));
        // When the guide was started with startFromPage, a saved route opens BtsMatchListActivity.
        assertEquals(BtsMatchListActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // With the user's info incomplete, submit instead finishes the guide and opens
        // BtsWebActivity on a url containing userinfo_index.
        BtsUserInfoStore.getInstance().needCompleteInfo = true;
        BtsSocialGuideTwoActivity.startFromPage(host, 1);
        BtsSocialGuideTwoActivity incomplete = readyGuide(host);
        tap(incomplete.findViewById(R.id.submit));
        waitFor(() -> incomplete.isFinishing());
        Intent web = shadowOf(incomplete).getNextStartedActivity();
        assertEquals(BtsWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").contains("userinfo_index"));
    }

    @Test
    public void followDialogAsksForARouteFirstElseShowsTheFirstFollowDialogOnce() throws Exception {
        serve(DATA);
        Activity host = open("/beatles/social_follows");
        SocialFollowHelper.showFollowDialog(host, 1, 2);
        // With no common route yet, the dialog asks for one, and its negative button starts
        // nothing.
        assertEquals("Add your common route to find people who travel it", shadowOf(latestDialog()).getMessage().toString());
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertNull(shadowOf(host).getNextStartedActivity());

        // With a route saved, a mutual follow gets the first-follow dialog instead.
        BtsUserInfoStore.getInstance().setCommonRouteCount(1);
        SocialFollowHelper.showFollowDialog(host, 4, 2);
        AlertDialog first = latestDialog();
        assertEquals("You follow each other", shadowOf(first).getTitle().toString());
        assertEquals("Add your common route so that you find each other's trips", shadowOf(first).getMessage().toString());
        // The guide flag is still unset while that dialog is open, yet a second call opens no new
        // dialog.
        assertFalse(BtsSocialPrefs.getInstance(app).getFollowGuideFlag());
        SocialFollowHelper.showFollowDialog(host, 1, 2);
        assertSame(first, latestDialog());
    }

    @Test
    public void followResultPostsTheRowStatusMarksTheGuideAndOffersARoute() throws Exception {
        serve(DATA);
        Activity host = open("/beatles/social_follows");
        Inbox inbox = new Inbox();
        EventBus.getDefault().register(inbox);
        // Delivery happens inside this call, because the inbox is unregistered before its fields
        // are read.
        new SocialNotifier().onFollowResult(host, 4, "e");
        EventBus.getDefault().unregister(inbox);
        assertEquals("e", inbox.status.uid);
        assertEquals(4, inbox.status.status);
        // After the result the follow guide is no longer wanted, and with no route saved the
        // add-route dialog shows.
        assertFalse(SocialFollowHelper.shouldShowFollowGuide(host));
        assertEquals("Add your common route to find people who travel it", shadowOf(latestDialog()).getMessage().toString());
    }

    @Test
    public void unreadCountIsPostedWithItsGroups() throws Exception {
        serve(DATA);
        SocialHomeApi api = BtsServiceLoader.load(SocialHomeApi.class);
        // The service loader hands back SocialNotifier for the host's interface.
        assertTrue(api instanceof SocialNotifier);
        Inbox inbox = new Inbox();
        EventBus.getDefault().register(inbox);
        api.requestNewMessageCount();
        // Only the groups are awaited, so the test expects the count to be in by then.
        waitFor(() -> inbox.groups != null);
        EventBus.getDefault().unregister(inbox);
        assertEquals(Integer.valueOf(2), inbox.count);
        // The groups are expected as follow 4 first and then 2, and the first person of the second
        // group is c.
        assertEquals(asList(4, 2), asList(inbox.groups.get(0).follow, inbox.groups.get(1).follow));
        assertEquals("c", inbox.groups.get(1).data.get(0).uid);
    }

    @Test
    public void infoPageCallsUpdateUserInfoToOpenTheMatchList() throws Exception {
        serve(DATA);
        Activity host = open("/beatles/social_follows");
        SocialFollowHelper.openWebWithUserInfo(host, "https://carpool.invalid/info");
        BtsWebActivity web = start(shadowOf(host).getNextStartedActivity());
        // The web page's WebView is the first child of the content frame.
        WebView view = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://carpool.invalid/info", shadowOf(view).getLastLoadedUrl());
        ((BtsWebActivity.Bridge) shadowOf(view).getJavascriptInterface("bts")).call("updateUserInfo", "{}");
        settle();
        assertEquals(BtsMatchListActivity.class.getName(),
                shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
    }

    @Test
    public void userStatusTraceAndGuideFlags() {
        BtsUserInfoStore.getInstance().driver = true;
        // The driver call logs status=6 and the non-driver call with one route logs status=1;
        // these are the last two BtsTrace lines.
        SocialFollowHelper.trackUserStatus("beat_status");
        BtsUserInfoStore.getInstance().driver = false;
        BtsUserInfoStore.getInstance().setCommonRouteCount(1);
        SocialFollowHelper.trackUserStatus("beat_status");
        List<ShadowLog.LogItem> traces = ShadowLog.getLogsForTag("BtsTrace");
        assertEquals("beat_status {status=6}", traces.get(traces.size() - 2).msg);
        assertEquals("beat_status {status=1}", traces.get(traces.size() - 1).msg);

        // shouldShowMypageGuide reads false before markMypageGuideShown and true after it,
        // following the stored flag.
        assertTrue(SocialFollowHelper.shouldShowFollowGuide(app));
        assertFalse(SocialFollowHelper.shouldShowMypageGuide(app));
        SocialFollowHelper.markMypageGuideShown(app);
        assertTrue(BtsSocialPrefs.getInstance(app).getMypageGuideFlag());
        assertTrue(SocialFollowHelper.shouldShowMypageGuide(app));
    }
}
