// Stand-in for the host's base store: a named holder of data that pages load.
package com.didi.carmate.common.store;

public abstract class BtsBaseStore {
    private final String storeIdentify;

    protected BtsBaseStore(String storeIdentify) {
        this.storeIdentify = storeIdentify;
    }

    @Override
    public String toString() {
        return storeIdentify;
    }
}
