/*
 * The factory creates a handler, sets its host and fills its jsBean before exec runs; answers go
 * back to the page through jsCallback.
 */
package com.dianping.titans.js.jshandler;

import android.content.Intent;

import com.dianping.titans.js.JsBean;
import com.dianping.titans.js.JsHost;

import org.json.JSONObject;

/**
 * Runs one bridge method for a page.
 */
public interface JsHandler {

    void setJsHost(JsHost host);

    JsBean jsBean();

    void exec();

    void jsCallback(JSONObject json);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
