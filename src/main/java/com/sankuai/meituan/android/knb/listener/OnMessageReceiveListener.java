package com.sankuai.meituan.android.knb.listener;

import org.json.JSONObject;

/**
 * Hears the page's postMessage calls of one type.
 */
public interface OnMessageReceiveListener {

    void onMessageReceive(JSONObject data);

    String messageType();
}
