/*
 * Builds Callback instances that only log on success or failure, for callers that need a non-null
 * callback but ignore the outcome.
 */
package com.sankuai.xm.im.notifier;

import android.support.annotation.NonNull;

import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.utils.IMLog;

public class EmptyCallbacks {

    /**
     * The argument only fixes T and is otherwise unused; each call returns a fresh anonymous
     * instance.
     */
    public static <T> Callback<T> emptyCallback(@NonNull T listener) {
        return new Callback<T>() {
            @Override
            public void onSuccess(T t) {
                IMLog.logInfo("getEmptyCallbackInstance onSuccess");
            }

            @Override
            public void onFailure(int code, String reason) {
                IMLog.logInfo("getEmptyCallbackInstance onFailure");
            }
        };
    }

    public static Callback<Void> emptyVoidCallback() {
        return new Callback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Success goes through handleVoidSuccess, which logs the same message as the
                // generic version.
                handleVoidSuccess(aVoid);
            }

            public void handleVoidSuccess(Void aVoid) {
                IMLog.logInfo("getEmptyCallbackInstance onSuccess");
            }

            @Override
            public void onFailure(int code, String reason) {
                IMLog.logInfo("getEmptyCallbackInstance onFailure");
            }
        };
    }
}
