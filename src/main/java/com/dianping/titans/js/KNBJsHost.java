package com.dianping.titans.js;

import org.json.JSONObject;

/**
 * A page host of the web container: it also takes the page's typed messages (postMessage).
 */
public interface KNBJsHost extends JsHost {

    void onMessageReceive(String type, JSONObject data);
}
