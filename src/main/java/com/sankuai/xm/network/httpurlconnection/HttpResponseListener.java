/*
 * Adapts RequestCallback to JSON bodies: the result body is parsed and the object handed to the
 * subclass.
 */
package com.sankuai.xm.network.httpurlconnection;

import com.sankuai.xm.network.HttpResult;

import org.json.JSONObject;

/**
 * A RequestCallback whose success body is JSON.
 */
public abstract class HttpResponseListener implements RequestCallback {
    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(HttpResult result) {
        try {
            onSuccess(new JSONObject(result.getBody()));
        } catch (Exception e) {
            onFailure(-1, e.toString());
        }
    }

    public abstract void onSuccess(JSONObject response) throws Exception;

    @Override
    public void onFailure(int code, String message) {
    }
}
