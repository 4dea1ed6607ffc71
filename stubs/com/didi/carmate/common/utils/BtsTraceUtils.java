// Stand-in for the host's trace helper; it reports through BtsTraceUtil.
package com.didi.carmate.common.utils;

import java.util.Collections;
import java.util.Map;

public final class BtsTraceUtils {
    private BtsTraceUtils() {
    }

    public static void trace(String name) {
        trace(name, Collections.<String, Object>emptyMap());
    }

    public static void trace(String name, Map<String, Object> params) {
        BtsTraceUtil.Event event = BtsTraceUtil.trace(name);
        for (Map.Entry<String, Object> param : params.entrySet()) {
            event.add(param.getKey(), param.getValue());
        }
        event.report();
    }
}
