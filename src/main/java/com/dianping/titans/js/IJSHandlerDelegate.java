package com.dianping.titans.js;

import android.content.Intent;

/**
 * How a performer answers one bridge call: success ends it, fail ends it with an error, action
 * sends one more update of a call that goes on.
 */
public interface IJSHandlerDelegate<T> {

    JsHost getJsHost();

    void successCallback(T result);

    void failCallback(T result);

    void actionCallback(T result);

    void setOnActivityResultListener(OnActivityResultListener listener);

    interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
