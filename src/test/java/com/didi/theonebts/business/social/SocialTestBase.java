/*
 * Gives each test a fresh host: the user and static state are reset, a SocialApiServer holds the
 * test's JSON, and pages are opened through the router. A pump alternates real sleeps with idling
 * the main looper, so that server answers can arrive and be handled. Opened pages are kept until
 * @After destroys them and stops the last server. Page contents are read as the shown texts in
 * view-tree order, and the assertions compare those lists.
 */
package com.didi.theonebts.business.social;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.didi.carmate.common.dispatcher.BtsRouter;
import com.didi.carmate.common.user.BtsUserInfoStore;
import com.didi.carmate.stub.SocialApiServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Runs pages as the host does (router, then the started intent) on the stand-in server with the
 * test's data.
 */
public abstract class SocialTestBase {
    /** Follows: Ann, Dan (each other), Bo (I follow). Followers by time: Cai, Eva, Ann, Dan. */
    static final String DATA = "{'pageSize':2,'me':{'routes':["
            + "{'key':1,'from':'Home','to':'Office','time':'08:30'},{'key':2,'from':'Office','to':'Gym'}]},'people':["
            + "{'uid':'a','name':'Ann','role':1,'iFollow':true,'followsMe':true,'followTime':30,'unread':true,'routes':[{'from':'Home','to':'Office'}]},"
            + "{'uid':'b','name':'Bo','role':2,'iFollow':true,'routes':[{'from':'Home','to':'Office'}]},"
            + "{'uid':'c','name':'Cai','role':1,'followsMe':true,'followTime':50,'unread':true,'routes':[{'from':'Office','to':'Gym'}]},"
            + "{'uid':'d','name':'Dan','role':2,'iFollow':true,'followsMe':true,'followTime':10,'routes':[{'from':'Home','to':'Office'}]},"
            + "{'uid':'e','name':'Eva','role':1,'followsMe':true,'followTime':40,'routes':[{'from':'Home','to':'Office'}]},"
            + "{'uid':'x','name':'Xu','blocked':true},{'uid':'y','name':'Yan','blocked':true},{'uid':'z','name':'Zoe','blocked':true}]}";

    Application app;
    /**
     * Holds only the most recently served server. serve overwrites it, so callers stop the
     * previous one first.
     */
    SocialApiServer server;
    /**
     * Every controller built by start, so that closePages can finish them all.
     */
    private final List<ActivityController<? extends Activity>> pages = new ArrayList<>();

    @Before
    public void resetHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BtsUserInfoStore user = BtsUserInfoStore.getInstance();
        // The signed-in user starts with uid 10000, driver false, able to add routes, no info to
        // complete and no common routes.
        user.uid = "10000";
        user.canAddRoute = true;
        user.driver = false;
        user.needCompleteInfo = false;
        user.setCommonRouteCount(0);
        // The helper keeps its guide flags in statics, which outlive one test's application.
        // The double-tap guard's last tap, also a static, may lie ahead of this test's clock.
        java.lang.reflect.Field lastClick = com.didi.sdk.util.Utils.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.setLong(null, -1);
        // For each test, followGuideFlag is set to true and mypageFlag to false.
        for (String name : new String[]{"followGuideFlag", "mypageFlag"}) {
            java.lang.reflect.Field flag = SocialFollowHelper.class.getDeclaredField(name);
            flag.setAccessible(true);
            flag.setBoolean(null, name.equals("followGuideFlag"));
        }
        // Clears the phone-switch property, so only tests that set it see the switch.
        System.clearProperty("bts_social_contacts_v5.socialIsShowContactsPhone");
    }

    @After
    public void closePages() {
        for (ActivityController<? extends Activity> page : pages) {
            // Pages still alive are paused, stopped and destroyed, in the order Android uses.
            if (!page.get().isDestroyed()) {
                page.pause().stop().destroy();
            }
        }
        if (server != null) {
            server.stop();
        }
    }

    void serve(String data) throws Exception {
        // Tests write their JSON with single quotes, and every one becomes a double quote, so a
        // served value cannot contain an apostrophe.
        server = SocialApiServer.start(data.replace('\'', '"'));
        System.setProperty("bts.api", server.getUrl());
    }

    <T extends Activity> T open(String path) {
        // The router starts the page on the application, and the shadow records that intent
        // instead of launching it. If the path opens nothing, the intent is null and start fails.
        BtsRouter.getInstance().open(app, path, null);
        return start(shadowOf(app).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T start(Intent intent) {
        try {
            Class<T> page = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup drives the activity through create, start and resume, after which settle lets
            // its first requests answer.
            ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
            pages.add(controller);
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the answers of loopback requests arrive and the pages handle them. */
    static void settle() {
        // 25 steps come to about 250 ms of real sleep and 500 ms of looper time.
        for (int i = 0; i < 25; i++) {
            step();
        }
    }

    static void waitFor(BooleanSupplier condition) {
        // The condition is checked before each step, so one that is already true returns at once.
        // After 250 steps, about 2.5 s of sleep, the test fails.
        for (int i = 0; i < 250; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            step();
        }
        fail("timed out");
    }

    private static void step() {
        try {
            // The real sleep lets the server's reply reach the client threads. Idling the main
            // looper then runs what they posted, including delayed work due within 20 ms.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restoring the interrupt flag keeps the interruption visible to the caller.
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** A tap a while after the last one, so that no double-tap guard drops it. */
    static void tap(View view) {
        // Moving the clock a second ahead keeps every tap outside the double-tap window.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        settle();
    }

    /** Waits until the page shows the expected ones of the wanted texts, in this order. */
    static void assertShown(Activity activity, List<String> expected, String... wanted) {
        // Polls up to 100 steps until the shown subset equals the expected list. It then asserts
        // once more, so a failure reports the difference.
        for (int i = 0; i < 100 && !expected.equals(shown(activity, wanted)); i++) {
            step();
        }
        org.junit.Assert.assertEquals(expected, shown(activity, wanted));
    }

    /** The shown texts among the given ones, in the order the page shows them. */
    static List<String> shown(Activity activity, String... wanted) {
        List<String> shown = new ArrayList<>(texts(activity));
        // retainAll keeps page order and repeats. For texts [Ann, x, Bo, Ann] with wanted Ann and
        // Bo, the result is [Ann, Bo, Ann], so duplicated rows show in comparisons.
        shown.retainAll(java.util.Arrays.asList(wanted));
        return shown;
    }

    static TextView viewWithText(Activity activity, String text) {
        List<View> found = new ArrayList<>();
        // findViewsWithText matches any text containing the search, ignoring case, so the loop
        // returns only a shown view whose text is exactly equal.
        activity.getWindow().getDecorView().findViewsWithText((java.util.ArrayList<View>) found, text,
                View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && ((TextView) view).getText().toString().equals(text)) {
                return (TextView) view;
            }
        }
        throw new AssertionError("no shown text " + text);
    }

    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Walks the window's whole view tree parent first, so the texts come in layout order.
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown also requires every ancestor to be visible. Hidden groups are not descended
        // into, and empty texts are left out.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
