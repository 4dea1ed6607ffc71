// Stand-in for the host's request callback. Each default hands on to the next, so that a page that
// only overrides onRequestFailure still leaves its loading state when nothing answers.
package com.didi.carmate.common.net.http;

public class BtsRequestCallback<T> {

    public void onRequestSuccess(T t) {
    }

    public void onRequestFailure(T t) {
    }

    public void onRequestError(int code, String message) {
        onRequestFailure(null);
    }

    public void onHttpError(int code, String message) {
        onRequestError(code, message);
    }

    public void onRequestFinish(T t) {
    }
}
