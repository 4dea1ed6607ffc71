// Stand-in for the host's router provider interface, which the host loads through its service loader.
package com.didi.carmate.framework.router;

import android.content.Context;

public interface RouterProvider {
    void registerRoutes(Context context);

    void onLoad();

    String getRouterName();
}
