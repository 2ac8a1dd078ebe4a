package com.sankuai.xm.network.httpurlconnection;

import com.sankuai.xm.network.HttpResult;

/**
 * Outcome of an HTTP request: onStart when it runs, then onSuccess or onFailure.
 */
public interface RequestCallback {
    void onStart();

    void onSuccess(HttpResult result);

    void onFailure(int code, String message);
}
