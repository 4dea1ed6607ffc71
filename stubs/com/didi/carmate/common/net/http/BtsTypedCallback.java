// Stand-in for the host's typed callback: an anonymous subclass names the answer's type, which
// BtsHttpClient reads the answer into.
package com.didi.carmate.common.net.http;

import com.didi.carmate.common.model.BtsBaseObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class BtsTypedCallback<T extends BtsBaseObject> {
    private final BtsRequestCallback<T> callback;

    public BtsTypedCallback(BtsRequestCallback<T> callback) {
        this.callback = callback;
    }

    Type getAnswerType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    void onAnswer(T answer) {
        if (answer != null && answer.isAvailable()) {
            callback.onRequestSuccess(answer);
        } else {
            callback.onRequestFailure(answer);
        }
        callback.onRequestFinish(answer);
    }

    void onHttpError(int code, String message) {
        callback.onHttpError(code, message);
        callback.onRequestFinish(null);
    }
}
