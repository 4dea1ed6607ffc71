/*
 * Copies the key, time, place names and line of a BtsSocialFilterItem into a separate snapshot;
 * extra stays zero.
 */
package com.didi.theonebts.business.social.entity;

public class BtsSocialFilterSnapshot {
    public int key;
    public int extra;
    public String time;
    public String fromName;
    public String line;
    public String toName;

    public BtsSocialFilterSnapshot(BtsSocialFilterItem item) {
        key = item.key;
        time = item.time;
        fromName = item.fromName;
        line = item.line;
        toName = item.toName;
    }
}
