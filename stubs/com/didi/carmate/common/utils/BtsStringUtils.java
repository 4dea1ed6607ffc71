// Stand-in for the host's string helper.
package com.didi.carmate.common.utils;

import android.content.Context;

public final class BtsStringUtils {
    private BtsStringUtils() {
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }
}
