/*
 * Checks that the five social paths reach their pages, whether they were registered by the
 * plugin's Application or by the router service found through BtsServiceLoader. ROUTES pairs each
 * path with the activity class it must start.
 */
package com.didi.theonebts.business.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.didi.carmate.common.dispatcher.BtsRouter;
import com.didi.carmate.common.dispatcher.UriHandler;
import com.didi.carmate.framework.router.RouterProvider;
import com.didi.carmate.framework.service.BtsServiceLoader;
import com.didi.carmate.plugin.PluginApplication;
import com.didi.theonebts.business.social.router.BtsRouterService;
import com.didi.theonebts.business.social.router.BtsUriHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginStartTest extends SocialTestBase {
    private static final String[][] ROUTES = {
            {"/beatles/social_contacts", BtsSocialHomePageActivity.class.getName()},
            {"/beatles/social_follows", BtsFollowedMeListActivity.class.getName()},
            {"/beatles/social_wayfellow", BtsMatchListActivity.class.getName()},
            {"/beatles/profile/blacklist", BtsBlackListActivity.class.getName()},
            {"/beatles/social_phone", BtsPhoneContactsSettingActivity.class.getName()},
    };

    @Test
    public void pluginApplicationRegistersFivePathsThatEachOpenTheirPage() {
        assertTrue(app instanceof PluginApplication);
        for (String[] route : ROUTES) {
            // open must return true, and the started intent must name the expected activity.
            assertTrue(BtsRouter.getInstance().open(app, route[0], null));
            assertEquals(route[1], shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        UriHandler handler = new BtsUriHandler();
        // A URI with no path is refused. An unknown path under the router is accepted but starts
        // nothing.
        assertFalse(handler.route(app, Uri.parse("bts://router")));
        assertTrue(handler.route(app, Uri.parse("bts://router/beatles/unknown")));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void routerServiceFoundThroughServiceLoaderRegistersTheSamePaths() {
        RouterProvider provider = BtsServiceLoader.load(RouterProvider.class);
        assertTrue(provider instanceof BtsRouterService);
        // The handler the application registered is kept before registerRoutes runs. Each path can
        // then be shown to hold a different BtsUriHandler instance.
        UriHandler fromApplication = BtsRouter.getInstance().getHandler(ROUTES[0][0]);
        provider.registerRoutes(app);
        for (String[] route : ROUTES) {
            UriHandler handler = BtsRouter.getInstance().getHandler(route[0]);
            assertTrue(handler instanceof BtsUriHandler);
            assertNotSame(fromApplication, handler);
        }
    }
}
