package com.dianping.bridge.callback;

import org.json.JSONObject;

/**
 * Hears the answers of a bridge call made for a Picasso page: each answer with the call's tag,
 * or why the call couldn't run.
 */
public interface JsCallback {

    void onResult(JSONObject result, String tag);

    void onError(String message);
}
