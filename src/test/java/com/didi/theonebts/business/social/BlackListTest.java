/*
 * Drives the blacklist page through the router against the data served by SocialTestBase. It
 * checks which texts are visible after paging, an empty result, an unblock on the user's page, a
 * black event, a lost network and a stopped server. Each test serves data and opens the route,
 * then waits or settles before reading texts.
 */
package com.didi.theonebts.business.social;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.didi.carmate.social.R;
import com.didi.theonebts.business.social.api.BtsBlackOperationInfo;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

@RunWith(RobolectricTestRunner.class)
public class BlackListTest extends SocialTestBase {

    @Test
    public void pagesByNumberThenShowsNoMore() throws Exception {
        serve(DATA);
        Activity page = open("/beatles/profile/blacklist");
        // The first list holds the texts expected to be visible among the candidates after it;
        // here that is all three people and the No more footer.
        assertShown(page, asList("Xu", "Yan", "Zoe", "No more"), "Xu", "Yan", "Zoe", "No more");
    }

    @Test
    public void nobodyBlockedShowsTheEmptyView() throws Exception {
        serve("{'people':[]}");
        Activity page = open("/beatles/profile/blacklist");
        // With nobody served, the empty view shows and the No more footer does not.
        assertShown(page, asList("Nobody is on your blacklist"), "Nobody is on your blacklist", "No more");
    }

    @Test
    public void aRowOpensTheUsersPageWhoseUnblockRemovesTheRowAndABlackEventReloads() throws Exception {
        serve("{'people':[{'uid':'x','name':'Xu','blocked':true}]}");
        Activity page = open("/beatles/profile/blacklist");
        assertShown(page, asList("Xu"), "Xu");
        ListView list = page.findViewById(R.id.bts_order_list_view);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult userPage = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("/beatles/profile/userhomepage", userPage.intent.getData().getPath());
        assertEquals("x", userPage.intent.getData().getQueryParameter("userid"));

        // The user page reports IN_BLACK false for uid x, which removes Xu's row and leaves the
        // empty view without the No more footer.
        shadowOf(page).receiveResult(userPage.intent, Activity.RESULT_OK,
                new Intent().putExtra("IN_BLACK", false).putExtra("key_uid", "x"));
        settle();
        assertEquals(asList("Nobody is on your blacklist"), shown(page, "Nobody is on your blacklist", "Xu", "No more"));

        // A black event with empty fields is enough to reload; the server still returns Xu, so the
        // row comes back.
        EventBus.getDefault().post(new BtsBlackOperationInfo(), "BTS_USER_BLACK_IN_OUT_EVENT");
        waitFor(() -> texts(page).contains("Xu"));
    }

    @Test
    public void offlineShowsTheToastAndTheErrorView() throws Exception {
        serve(DATA);
        Activity page = open("/beatles/profile/blacklist");
        // The network drops after the first load, so only the reload started by the event sees it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        EventBus.getDefault().post(new BtsBlackOperationInfo(), "BTS_USER_BLACK_IN_OUT_EVENT");
        assertEquals("No network connection, please check your settings", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(page).contains("Network error, tap to retry"));
    }

    @Test
    public void serverDownShowsTheErrorViewAndRetryLoadsAgain() throws Exception {
        serve(DATA);
        // The server is stopped before the page opens, so the very first load fails; serving again
        // and tapping the error view must reload and hide it.
        server.stop();
        Activity page = open("/beatles/profile/blacklist");
        waitFor(() -> texts(page).contains("Network error, tap to retry"));
        serve(DATA);
        tap(viewWithText(page, "Network error, tap to retry"));
        waitFor(() -> texts(page).contains("Xu"));
        assertFalse(texts(page).contains("Network error, tap to retry"));
    }
}
