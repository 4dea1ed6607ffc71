/*
 * On application start, maps five route paths, the four social list routes and the blacklist
 * route, to one shared BtsUriHandler and registers them with the BtsRouter singleton. A trace
 * event then reports "1". If anything in the block throws, the event carries the exception message
 * instead, and the end log line is skipped.
 */
package com.didi.carmate.plugin;

import android.app.Application;

import com.didi.carmate.common.dispatcher.BtsRouter;
import com.didi.carmate.common.utils.BtsTraceUtil;
import com.didi.carmate.framework.utils.BtsLog;
import com.didi.theonebts.business.social.router.BtsUriHandler;

import java.util.HashMap;
import java.util.Map;

public class PluginApplication extends Application {

  @Override
  public void onCreate() {
    BtsLog.info("BtsPluginEngine", "onCreate start ...");
    try {
      // Capacity 5 with load factor 1.0 holds the five routes below without resizing.
      Map routeHandlers = new HashMap<>(5, 1.0f);
      final BtsUriHandler uriHandler = new BtsUriHandler();

      routeHandlers.put("/beatles/social_contacts", uriHandler);
      routeHandlers.put("/beatles/social_follows", uriHandler);
      routeHandlers.put("/beatles/social_phone", uriHandler);
      routeHandlers.put("/beatles/social_wayfellow", uriHandler);

      //黑名单列表
      routeHandlers.put("/beatles/profile/blacklist", uriHandler);

      BtsRouter.getInstance().registerHandlers(routeHandlers);

      BtsTraceUtil.trace("bts_social_virtual_event")
          .add("register_scheme", "1")
          .report();
      BtsLog.info("BtsPluginEngine", "onCreate end ...");
    } catch (Exception e) {
      BtsTraceUtil.trace("bts_social_virtual_event")
          .add("register_scheme", e.getMessage())
          .report();
    }

  }
}
