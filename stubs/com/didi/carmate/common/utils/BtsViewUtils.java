// Stand-in for the host's view helpers; each does nothing for a null view.
package com.didi.carmate.common.utils;

import android.view.View;

public final class BtsViewUtils {
    private BtsViewUtils() {
    }

    public static void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static void measure(View view) {
        if (view != null) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
        }
    }
}
