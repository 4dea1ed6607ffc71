// Stand-in for the host's trace reporter: an event and its values are written to the log.
package com.didi.carmate.common.utils;

import com.didi.carmate.framework.utils.BtsLog;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BtsTraceUtil {
    private BtsTraceUtil() {
    }

    public static Event trace(String name) {
        return new Event(name);
    }

    public static final class Event {
        private final String name;
        private final Map<String, Object> values = new LinkedHashMap<>();

        Event(String name) {
            this.name = name;
        }

        public Event add(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public void report() {
            BtsLog.info("BtsTrace", name + " " + values);
        }
    }
}
