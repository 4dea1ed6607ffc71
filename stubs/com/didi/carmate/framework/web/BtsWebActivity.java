// Stand-in for the host's web page: a WebView on the url whose script calls the bridge's functions
// by name through window.bts.call(name, json).
package com.didi.carmate.framework.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.didi.carmate.common.user.BtsUserInfoStore;

import org.json.JSONException;
import org.json.JSONObject;

public class BtsWebActivity extends Activity implements BtsWebContainer {
    /**
     * The bridge of the page being started; a bridge holds code, which an Intent cannot carry.
     */
    private static BtsWebJsBridge pendingBridge;

    private BtsJsFunction[] functions = new BtsJsFunction[0];

    public static class Builder {
        private final Context context;
        private final String url;
        private boolean needLogin;
        private BtsWebJsBridge bridge;

        public Builder(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        public Builder setNeedLogin(boolean needLogin) {
            this.needLogin = needLogin;
            return this;
        }

        public Builder setJsBridge(BtsWebJsBridge bridge) {
            this.bridge = bridge;
            return this;
        }

        /**
         * A page that needs login opens only for a signed-in user.
         */
        public void start() {
            if (needLogin && !BtsUserInfoStore.getInstance().isLogin()) {
                return;
            }
            pendingBridge = bridge;
            Intent intent = new Intent(context, BtsWebActivity.class).putExtra("url", url);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        if (pendingBridge != null) {
            functions = pendingBridge.getJsFunctions(this);
            pendingBridge = null;
        }
        webView.addJavascriptInterface(new Bridge(), "bts");
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * What the page's script sees as window.bts.
     */
    public class Bridge {
        private final Handler main = new Handler(Looper.getMainLooper());

        @JavascriptInterface
        public void call(final String name, final String json) {
            main.post(() -> {
                for (BtsJsFunction function : functions) {
                    if (function.name.equals(name)) {
                        try {
                            function.handler.handle(new JSONObject(json == null || json.isEmpty() ? "{}" : json));
                        } catch (JSONException e) {
                            function.handler.handle(new JSONObject());
                        }
                    }
                }
            });
        }
    }
}
