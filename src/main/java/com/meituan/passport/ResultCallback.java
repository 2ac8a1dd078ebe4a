/*
 * Callback that receives a result object, optionally together with a
 * CallbackRegistry.BackPressedHandler.
 */
package com.meituan.passport;

public interface ResultCallback {
    void onResult(Object result);

    void onResult(Object result, CallbackRegistry.BackPressedHandler handler);

}
