// Stand-in for the host's router: registered paths go to their handler, other plug-ins' paths to
// the system as an ACTION_VIEW intent.
package com.didi.carmate.common.dispatcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class BtsRouter {
    private static final BtsRouter INSTANCE = new BtsRouter();

    private final Map<String, UriHandler> handlers = new HashMap<>();

    public static BtsRouter getInstance() {
        return INSTANCE;
    }

    public synchronized void registerHandlers(Map<String, ? extends UriHandler> map) {
        handlers.putAll(map);
    }

    public synchronized UriHandler getHandler(String path) {
        return handlers.get(path);
    }

    /**
     * Params become the Uri's query; a "requestCode" param starts another plug-in's page for result
     * when the context is an Activity.
     */
    public boolean open(Context context, String path, Map<String, Object> params) {
        Uri.Builder builder = new Uri.Builder().scheme("bts").authority("router").path(path);
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        Uri uri = builder.build();
        UriHandler handler = getHandler(path);
        if (handler != null) {
            return handler.route(context, uri);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        Object requestCode = params == null ? null : params.get("requestCode");
        if (context instanceof Activity && requestCode instanceof Integer) {
            ((Activity) context).startActivityForResult(intent, (Integer) requestCode);
        } else {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        return true;
    }
}
