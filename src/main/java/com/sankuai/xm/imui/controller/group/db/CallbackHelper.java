/*
 * Sends a result to a callback: code 0 calls onSuccess with the data, any other code calls
 * onFailure, and a null callback is ignored.
 */
package com.sankuai.xm.imui.controller.group.db;

import com.sankuai.xm.base.callback.Callback;

public class CallbackHelper {

    public <T> void dispatchResult(Callback<T> callback, T data, int code, String reason) {
        if (callback != null) {
            if (code == 0) {
                callback.onSuccess(data);
            } else {
                callback.onFailure(code, reason);
            }
        }
    }
}
