package com.meituan.android.yoda;

import com.meituan.android.yoda.retrofit.Error;

/**
 * The outcome of a security verification: passed (with the response code to send on), failed, or
 * cancelled by the user.
 */
public interface YodaResponseListener {
    void onYodaResponse(String requestCode, String responseCode);

    void onError(String requestCode, Error error);

    void onCancel(String requestCode);
}
