/*
 * Forwards success and failure results to a callback held only weakly, so a pending request does
 * not keep it alive; once it has been collected, results are dropped silently.
 */
package com.sankuai.xm.imui.common.util;

import com.sankuai.xm.im.Callback;

import java.lang.ref.WeakReference;

public class WeakCallback<T> implements Callback<T> {

    private WeakReference<Callback<T>> callbackRef;

    public WeakCallback(Callback<T> callback) {
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void onSuccess(T t) {
        Callback<T> callback = callbackRef.get();
        if (callback != null) {
            callback.onSuccess(t);
        }
    }

    @Override
    public void onFailure(int code, String reason) {
        Callback<T> callback = callbackRef.get();
        if (callback != null) {
            callback.onFailure(code, reason);
        }
    }
}
