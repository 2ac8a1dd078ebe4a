/*
 * Base for bridge handlers: it holds the host and the call's JsBean, and turns each answer into
 * one JavaScript call that it loads through the host.
 */
package com.dianping.titans.js.jshandler;

import android.content.Intent;

import com.dianping.titans.js.JsBean;
import com.dianping.titans.js.JsHost;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A handler answers the page by calling window.KNB_callback(callbackId, answer) through its host.
 * An answer without a status is a success.
 */
public abstract class BaseJsHandler implements JsHandler {

    public static final String JS_CALLBACK = "window.KNB_callback";

    private JsHost mJsHost;
    /**
     * JsHandlerFactory fills this after creating the handler; its callbackId routes every answer.
     */
    private final JsBean mJsBean = new JsBean();

    @Override
    public void setJsHost(JsHost host) {
        mJsHost = host;
    }

    public JsHost jsHost() {
        return mJsHost;
    }

    @Override
    public JsBean jsBean() {
        return mJsBean;
    }

    /** 0 a call of the page, 1 an action that also reaches other pages. */
    public int jsHandlerType() {
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void jsCallback() {
        jsCallback(new JSONObject());
    }

    @Override
    public void jsCallback(JSONObject json) {
        // A null answer is sent as a bare success.
        if (json == null) {
            json = new JSONObject();
        }
        try {
            // A status that is already set, such as fail from jsCallbackError, is kept.
            if (!json.has("status")) {
                json.put("status", "success");
            }
        } catch (JSONException ignored) {
        }
        if (mJsHost != null) {
            // With callbackId "7" and an empty answer, this loads
            // javascript:window.KNB_callback('7',{"status":"success"}); without a host, nothing is
            // sent.
            mJsHost.loadJs("javascript:" + JS_CALLBACK + "('" + mJsBean.callbackId + "'," + json + ");");
        }
    }

    public void jsCallbackErrorMsg(String msg) {
        jsCallbackError(-1, msg);
    }

    /**
     * Fail answers carry the code and the message; jsCallbackErrorMsg uses code -1.
     */
    public void jsCallbackError(int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", "fail");
            json.put("errorCode", code);
            json.put("errMsg", msg);
        } catch (JSONException ignored) {
        }
        jsCallback(json);
    }
}
