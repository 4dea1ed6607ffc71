// Stand-in for the host's log facility: writes to android.util.Log.
package com.didi.carmate.framework.utils;

import android.util.Log;

public final class BtsLog {
    private static final String TAG = "BtsLog";

    private BtsLog() {
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void write(String message) {
        Log.i(TAG, message);
    }

    public static void writeWithTag(String tag, String message) {
        Log.i(tag, message);
    }
}
