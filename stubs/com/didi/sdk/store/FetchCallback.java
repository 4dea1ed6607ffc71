// Stand-in for the app SDK's store callback.
package com.didi.sdk.store;

public interface FetchCallback<T> {
    void onSuccess(Object object);

    void onFail(int errorCode);
}
