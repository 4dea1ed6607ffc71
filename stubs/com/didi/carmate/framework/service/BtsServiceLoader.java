// Stand-in for the host's service loader: the first provider that java.util.ServiceLoader finds.
package com.didi.carmate.framework.service;

import java.util.Iterator;
import java.util.ServiceLoader;

public final class BtsServiceLoader {
    private BtsServiceLoader() {
    }

    public static <T> T load(Class<T> type) {
        Iterator<T> providers = ServiceLoader.load(type, type.getClassLoader()).iterator();
        return providers.hasNext() ? providers.next() : null;
    }
}
