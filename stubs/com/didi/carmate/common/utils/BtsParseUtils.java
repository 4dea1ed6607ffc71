// Stand-in for the host's number parsing: 0 for text that is not a number.
package com.didi.carmate.common.utils;

public final class BtsParseUtils {
    private BtsParseUtils() {
    }

    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
