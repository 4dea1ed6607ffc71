// Stand-in for the host's named bridge function.
package com.didi.carmate.framework.web;

import org.json.JSONObject;

public class BtsJsFunction {
    public interface Handler {
        JSONObject handle(JSONObject jsonObject);
    }

    final String name;
    final Handler handler;

    public BtsJsFunction(String name, Handler handler) {
        this.name = name;
        this.handler = handler;
    }
}
