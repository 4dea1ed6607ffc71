// Stand-in for the host's base answer: errno 0 is a served answer, anything else a refusal.
package com.didi.carmate.common.model;

public class BtsBaseObject {
    public int errno;
    public String errmsg;

    public boolean isAvailable() {
        return errno == 0;
    }

    public String getFullErrorMsg() {
        return errmsg + " (" + errno + ")";
    }
}
