/*
 * Turns a verification result into an ApplyResult for the request's callback, copying only the
 * request and response codes.
 */
package com.meituan.passport.successcallback;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.RequestCallback;
import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.pojo.response.ApplyResult;

/**
 * Passes the codes of a verification answer on to the request's own callback.
 */
public class YodaSuccessCallback implements RequestCallback<YodaResult> {
    private final RequestCallback<ApplyResult> callback;

    /**
     * The activity is not kept; this delegates to the callback-only constructor.
     */
    public YodaSuccessCallback(FragmentActivity activity, RequestCallback<ApplyResult> callback) {
        this(callback);
    }

    public YodaSuccessCallback(RequestCallback<ApplyResult> callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(YodaResult result) {
        // A missing callback or result stops here, with no call made.
        if (callback == null || result == null) {
            return;
        }
        // A fresh ApplyResult, so all its other fields keep their defaults.
        ApplyResult applyResult = new ApplyResult();
        applyResult.requestCode = result.requestCode;
        applyResult.responseCode = result.responseCode;
        callback.onSuccess(applyResult);
    }
}
