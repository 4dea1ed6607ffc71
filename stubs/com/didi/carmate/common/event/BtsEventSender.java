// Stand-in for the host's event sender: posts on the event bus.
package com.didi.carmate.common.event;

import org.simple.eventbus.EventBus;

public final class BtsEventSender {
    private BtsEventSender() {
    }

    public static void send(Object event, String tag) {
        EventBus.getDefault().post(event, tag);
    }
}
