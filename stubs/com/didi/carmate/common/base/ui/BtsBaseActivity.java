// Stand-in for the host's base page: a FragmentActivity with the helpers the pages call.
package com.didi.carmate.common.base.ui;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

public abstract class BtsBaseActivity extends FragmentActivity {
    private final ImageLoader imageLoader = new ImageLoader();

    public boolean isActivityAlive() {
        return !isFinishing() && !isDestroyed();
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * The page that owns this page's dialogs; BtsDialog.dismiss leaves a dialog of a gone page alone.
     */
    public BtsBaseActivity getController() {
        return this;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * The router path that opens this page.
     */
    public String getRouteUrl() {
        return null;
    }

    /**
     * Loads the plug-in's own images; the host's loader also fetches remote ones.
     */
    public static class ImageLoader {
        public void load(int resId, ImageView view) {
            if (view != null) {
                view.setImageResource(resId);
            }
        }
    }
}
