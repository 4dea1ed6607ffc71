/*
 * Plugs into the router framework as a RouterProvider, declared through the ServiceProvider
 * annotation, and registers five social-module paths with the shared BtsRouter, all mapped to one
 * BtsUriHandler.
 */
package com.didi.theonebts.business.social.router;

import android.content.Context;

import com.didi.carmate.common.dispatcher.BtsRouter;
import com.didi.carmate.common.dispatcher.UriHandler;
import com.didi.carmate.framework.router.RouterProvider;
import com.didichuxing.foundation.spi.annotation.ServiceProvider;

import java.util.HashMap;
import java.util.Map;

@ServiceProvider(RouterProvider.class)
public class BtsRouterService implements RouterProvider {

    @Override
    public void registerRoutes(Context context) {
        // Initial capacity 7 rounds up to a table of 8 with resize threshold 6, so the five routes
        // fit without rehashing.
        Map<String, UriHandler> routeHandlers = new HashMap<>(7);
        // One shared handler instance serves every path, since it dispatches on the path itself.
        UriHandler uriHandler = new BtsUriHandler();
        routeHandlers.put("/beatles/social_contacts", uriHandler);
        routeHandlers.put("/beatles/social_follows", uriHandler);
        routeHandlers.put("/beatles/social_phone", uriHandler);
        routeHandlers.put("/beatles/social_wayfellow", uriHandler);
        routeHandlers.put("/beatles/profile/blacklist", uriHandler);
        BtsRouter.getInstance().registerHandlers(routeHandlers);
    }

    @Override
    public void onLoad() {
    }

    @Override
    public String getRouterName() {
        return "BtsRouter";
    }
}
