/*
 * Drives the three friend-list pages (home page groups, followers and route matches) through the
 * router against the DATA set, then reads back the texts they show. The tests check grouping,
 * ordering, paging, filtering, empty and error views, and the event-bus messages that update or
 * reload the lists. A few tests call the stores or the grouped adapter directly instead of going
 * through a page. A test that serves new data stops the previous server first, because serve
 * overwrites the base's field and only that server is stopped after the test.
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
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.didi.carmate.common.widget.list.BtsPullRefreshListView;
import com.didi.carmate.social.R;
import com.didi.sdk.store.FetchCallback;
import com.didi.theonebts.business.social.entity.BtsSocialFriendItemEntity;
import com.didi.theonebts.business.social.entity.BtsSocialHomePageResult;
import com.didi.theonebts.business.social.request.BtsSocialCommonRequest;
import com.didi.theonebts.business.social.widget.BtsSocialCommonRouteSpinner;
import com.didi.theonebts.business.social.widget.FriendItemView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.simple.eventbus.EventBus;

@RunWith(RobolectricTestRunner.class)
public class FriendListsTest extends SocialTestBase {

    @Test
    public void homePageShowsFollowGroupsLoadsMoreAfterTheLastUidAndRefreshesFromTheStart() throws Exception {
        serve(DATA);
        BtsSocialHomePageActivity page = open("/beatles/social_contacts");
        // Ann and Dan follow each other and come first, while Bo is only followed. DATA's pageSize
        // is 2 but three friends are expected, so the later rows must be appended after the first
        // page.
        String[] expected = {"Following each other", "Ann", "Dan", "I follow", "Bo"};
        assertShown(page, asList(expected), expected);
        // A refresh must start again from the first page. Because shown keeps repeated texts, a
        // row appended twice would break this equality.
        page.onRefresh();
        settle();
        assertEquals(asList(expected), shown(page, expected));
    }

    @Test
    public void followersShowNewestFirstWithoutRepeatsUnderTheServersTitle() throws Exception {
        serve(DATA);
        BtsFollowedMeListActivity page = open("/beatles/social_follows");
        // Followers come by followTime, highest first: Cai 50, Eva 40, Ann 30, Dan 10. The header
        // carries the count of 4.
        String[] expected = {"Who follows me (4)", "Cai", "Eva", "Ann", "Dan"};
        assertShown(page, asList(expected), expected);
        // As on the home page, a refresh must show each follower once.
        page.onRefresh();
        settle();
        assertEquals(asList(expected), shown(page, expected));
    }

    @Test
    public void noFollowerOrOnlyOneWithoutAUidShowsTheEmptyTexts() throws Exception {
        serve("{'people':[]}");
        Activity page = open("/beatles/social_follows");
        assertTrue(texts(page).contains("Nobody follows you yet"));

        // The old server is stopped before a new one is started for the second page.
        server.stop();
        // A single follower with an empty uid still counts in the header as 1, yet the page shows
        // the empty text as if there were none.
        serve("{'people':[{'uid':'','name':'Nobody','followsMe':true}]}");
        Activity noUid = open("/beatles/social_follows");
        waitFor(() -> texts(noUid).contains("Who follows me (1)"));
        assertTrue(texts(noUid).contains("Nobody follows you yet"));
    }

    @Test
    public void matchListFiltersByTheChosenRouteAndRole() throws Exception {
        serve(DATA);
        BtsMatchListActivity page = open("/beatles/social_wayfellow");
        // Ann, Bo, Dan and Eva all have a Home - Office route and show under the first route with
        // the role All. Cai only travels Office - Gym.
        assertShown(page, asList("Home - Office", "All", "4 people travel Home - Office", "Ann", "Bo", "Dan", "Eva"),
                "Home - Office", "All", "4 people travel Home - Office", "Ann", "Bo", "Dan", "Eva");

        // Item 1 of the roles spinner is Drivers. Only Ann and Eva have role 1, giving "2 people
        // travel Home - Office", while Bo and Dan drop out.
        choose(page, R.id.bts_social_spinner_roles, 1, "2 people travel Home - Office");
        assertShown(page, asList("Drivers", "Ann", "Eva"), "Drivers", "Ann", "Bo", "Dan", "Eva");
        // Switching the route keeps the chosen role, so Office - Gym shows only Cai, the one
        // role-1 person on that route.
        choose(page, R.id.bts_social_spinner, 1, "1 people travel Office - Gym");
        assertShown(page, asList("Office - Gym", "Drivers", "Cai"), "Office - Gym", "Drivers", "Ann", "Cai", "Eva");
    }

    @Test
    public void matchListEmptyTextsFollowTheRoleAndAskForARouteWhenThereIsNone() throws Exception {
        // One route and no people: the default role shows the general empty text, and each other
        // role item has its own text.
        serve("{'me':{'routes':[{'key':5,'from':'Home','to':'Office'}]},'people':[]}");
        Activity page = open("/beatles/social_wayfellow");
        waitFor(() -> texts(page).contains("All"));
        assertTrue(texts(page).contains("Nobody on this route yet"));
        choose(page, R.id.bts_social_spinner_roles, 1, "No driver on this route yet");
        choose(page, R.id.bts_social_spinner_roles, 2, "No passenger on this route yet");

        server.stop();
        // When the user has no routes of their own, the page asks for one and hides the route
        // spinner, even though Ann has a route.
        serve("{'people':[{'uid':'a','name':'Ann','routes':[{'from':'Home','to':'Office'}]}]}");
        Activity noRoute = open("/beatles/social_wayfellow");
        waitFor(() -> texts(noRoute).contains("You have no common route"));
        assertFalse(noRoute.findViewById(R.id.bts_social_spinner).isShown());
    }

    @Test
    public void matchListReloadsWithTheFirstRouteAfterRouteConfigAndItsOwnPageRefresh() throws Exception {
        serve(DATA);
        BtsMatchListActivity page = open("/beatles/social_wayfellow");
        waitFor(() -> texts(page).contains("Home - Office"));
        // "My routes" opens the route config page by its path, passing page_source 4.
        tap(viewWithText(page, "My routes"));
        Intent config = shadowOf(page).getNextStartedActivity();
        assertEquals("/beatles/route_config", config.getData().getPath());
        assertEquals("4", config.getData().getQueryParameter("page_source"));

        choose(page, R.id.bts_social_spinner, 1, "1 people travel Office - Gym");
        // After the second route was picked, an OK result for request code 107 must reload the
        // page with the first route, which shows its count of 4 again.
        page.onActivityResult(107, Activity.RESULT_OK, null);
        waitFor(() -> texts(page).contains("4 people travel Home - Office"));

        choose(page, R.id.bts_social_spinner, 1, "1 people travel Office - Gym");
        // A refresh event sent to the followers path must leave this page on its chosen route.
        // Only an event sent to the page's own path reloads it with the first route.
        EventBus.getDefault().post("/beatles/social_follows", "EVENT_JS_PAGE_REFRESH");
        settle();
        assertTrue(texts(page).contains("Office - Gym"));
        EventBus.getDefault().post("/beatles/social_wayfellow", "EVENT_JS_PAGE_REFRESH");
        waitFor(() -> texts(page).contains("4 people travel Home - Office"));
    }

    @Test
    public void aTouchInASpinnersZoneOpensThatSpinner() throws Exception {
        serve(DATA);
        BtsMatchListActivity page = open("/beatles/social_wayfellow");
        waitFor(() -> texts(page).contains("All"));
        BtsSocialCommonRouteSpinner roles = page.findViewById(R.id.bts_social_spinner_roles);
        int[] at = new int[2];
        roles.titleLayout.getLocationOnScreen(at);
        // The touch lands 5 pixels inside the roles spinner's title, in screen coordinates.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0);
        // With zone value 2 the same touch opens no dialog. With 1 it opens the roles dialog,
        // whose third item is Passengers.
        EventBus.getDefault().post(new BtsMatchListActivity.TouchZoneEvent(touch, 2), "social_touch_on_special_zone");
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        EventBus.getDefault().post(new BtsMatchListActivity.TouchZoneEvent(touch, 1), "social_touch_on_special_zone");
        assertEquals("Passengers", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[2].toString());
    }

    @Test
    public void bothFriendListsShowAStatusChangeAndDropALostRow() throws Exception {
        serve(DATA);
        Activity followers = open("/beatles/social_follows");
        Activity matches = open("/beatles/social_wayfellow");
        assertShown(followers, asList("Dan"), "Dan");
        // Eva both follows the user and travels Home - Office, so one status event for uid "e"
        // must change her row on both live pages.
        assertShown(matches, asList("Eva"), "Eva");
        EventBus.getDefault().post(new FriendItemView.FriendStatusEvent(1, "e"), "social_update_list_item_status");
        settle();
        for (Activity page : asList(followers, matches)) {
            // In each row, the status text sits two texts after the name.
            assertEquals("Following", texts(page).get(texts(page).indexOf("Eva") + 2));
        }
        // After lose_refresh, both lists lose their first row: Cai from the followers and Ann from
        // the matches.
        EventBus.getDefault().post(0, "lose_refresh");
        settle();
        assertEquals(asList("Eva", "Ann", "Dan"), shown(followers, "Cai", "Eva", "Ann", "Dan"));
        assertEquals(asList("Bo", "Dan", "Eva"), shown(matches, "Ann", "Bo", "Dan", "Eva"));
    }

    @Test
    public void eachListShowsItsErrorViewWhenTheServerIsDownAndRetryLoadsAgain() throws Exception {
        serve(DATA);
        // Stopping at once means every page opens with the server down. The loop restarts it only
        // after the error view shows, then stops it again for the next path.
        server.stop();
        String[][] pages = {{"/beatles/social_contacts", "Ann"}, {"/beatles/social_follows", "Cai"},
                {"/beatles/social_wayfellow", "Ann"}};
        // Each path is paired with a name that its first rows must show once the retry succeeds.
        for (String[] path : pages) {
            Activity page = open(path[0]);
            View error = page.findViewById(R.id.bts_order_list_net_error_layout);
            waitFor(error::isShown);
            serve(DATA);
            tap(error);
            waitFor(() -> texts(page).contains(path[1]));
            assertFalse(error.isShown());
            server.stop();
        }
    }

    @Test
    public void aRetryAfterGoingOfflineLoadsTheListFromTheFirstPage() throws Exception {
        serve(DATA);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The current network info is kept so it can be restored after the page is taken offline.
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        for (String path : new String[]{"/beatles/social_follows", "/beatles/social_wayfellow"}) {
            Activity page = open(path);
            waitFor(() -> texts(page).contains("Dan"));
            network.setActiveNetworkInfo(null);
            ((BtsPullRefreshListView.OnRefreshListener) page).onLoadMore();
            View error = page.findViewById(R.id.bts_order_list_net_error_layout);
            assertTrue(error.isShown());
            assertFalse(texts(page).contains("Ann"));
            network.setActiveNetworkInfo(online);
            tap(error);
            waitFor(() -> texts(page).containsAll(asList("Ann", "Dan")));
        }
    }

    @Test
    public void homePageStoreKeepsItsGroupsWhenALoadMoreBringsNone() throws Exception {
        serve(DATA);
        BtsSocialHomePageStore store = new BtsSocialHomePageStore();
        final List<Object> answers = new ArrayList<>();
        FetchCallback<Object> callback = recordInto(answers);
        // The first request uses refreshType 2 with last uid "0", and the next two use 1 with the
        // uid the store kept. Waiting for each answer before sending the next one makes
        // getLastFriendUid read the previous result.
        for (int refreshType : new int[]{2, 1, 1}) {
            BtsSocialCommonRequest request = new BtsSocialCommonRequest(10);
            request.refreshType = refreshType;
            request.lastuid = refreshType == 1 ? store.getLastFriendUid() : "0";
            int before = answers.size();
            store.loadHomePage(request, (FetchCallback) callback);
            waitFor(() -> answers.size() == before + 1);
        }
        // The last load brings no groups, yet the store keeps the two groups, last uid "b" and a
        // count of 3 from the earlier loads.
        assertEquals(2, store.getFriendGroups().size());
        assertEquals("b", store.getLastFriendUid());
        assertEquals(3, store.getFriendCount());
    }

    @Test
    public void groupHeadersSkipGroupsWithoutFriends() {
        BtsSocialHomePageResult.FriendGroup none = new BtsSocialHomePageResult.FriendGroup();
        none.follow = 4;
        BtsSocialHomePageResult.FriendGroup empty = new BtsSocialHomePageResult.FriendGroup();
        empty.follow = 4;
        empty.data = new ArrayList<>();
        BtsSocialHomePageResult.FriendGroup follows = new BtsSocialHomePageResult.FriendGroup();
        follows.follow = 1;
        follows.data = new ArrayList<>(asList(new BtsSocialFriendItemEntity()));
        GroupedFriendAdapter adapter = new GroupedFriendAdapter(app, asList(none, empty, follows), 2);
        View header = adapter.getView(0, null, null);
        assertEquals("I follow", ((TextView) header.findViewById(R.id.group_name)).getText().toString());
    }

    @Test
    public void aRefusedAnswerReachesEachStoreAsAFailure() throws Exception {
        serve(DATA);
        final List<Object> failures = new ArrayList<>();
        FetchCallback<Object> callback = recordInto(failures);
        // Requests built with 7, unlike the 10 used above, must end in onFail with -1 from each
        // store. All three codes are equal, so the order in which the answers arrive does not
        // matter.
        new BtsFollowedMeListStore().fetchList(new BtsSocialCommonRequest(7), 2, (FetchCallback) callback);
        new BtsMatchListStore().fetchList(new BtsSocialCommonRequest(7), 2, (FetchCallback) callback);
        new BtsSocialHomePageStore().loadHomePage(new BtsSocialCommonRequest(7), (FetchCallback) callback);
        waitFor(() -> failures.size() == 3);
        assertEquals(asList(-1, -1, -1), failures);
    }

    /** A store callback that records each answer, or the code of each failure. */
    private static FetchCallback<Object> recordInto(final List<Object> answers) {
        // Successes and failure codes share one list, so its size counts answers of either kind.
        // Failures are stored as boxed Integers, which the -1 comparison relies on.
        return new FetchCallback<Object>() {
            @Override
            public void onSuccess(Object object) {
                answers.add(object);
            }

            @Override
            public void onFail(int errorCode) {
                answers.add(errorCode);
            }
        };
    }

    /** Picks a spinner's item and waits for the page to show what the reload brings. */
    private static void choose(Activity page, int spinner, int item, String shows) {
        // Tapping the title button opens an alert dialog of items, and the click picks one by
        // position. waitFor fails with "timed out" if the expected text never appears.
        tap(((BtsSocialCommonRouteSpinner) page.findViewById(spinner)).titleButton);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        waitFor(() -> texts(page).contains(shows));
    }
}
