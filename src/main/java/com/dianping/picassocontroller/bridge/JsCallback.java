/*
 * Sends a native operation's results back to a JS callback. Each public send method tags the data
 * with an event name and passes it to dispatch. dispatch looks up the host by view controller id
 * at send time and hands everything to the JS event dispatcher.
 */
package com.dianping.picassocontroller.bridge;

import com.dianping.picassocontroller.jse.JsEventDispatcher;
import com.dianping.picassocontroller.vc.ControllerRegistry;
import com.dianping.picassocontroller.vc.HostContext;

import org.json.JSONObject;

/**
 * 用于实现JS容器对JS回调的通道
 */
public class JsCallback {

    private final String viewControllerId;
    private final String callbackName;

    public JsCallback(String viewControllerId, String callbackName) {
        this.viewControllerId = viewControllerId;
        this.callbackName = callbackName;
    }

    /**
     * 代表业务执行正常完成的callback
     * @param data 需要传递给JS调用端的数据
     */
    public void sendComplete(JSONObject data) {
        // Same as sendSuccessComplete, so both emit the "success_complete" event.
        sendSuccessComplete(data);
    }

    /**
     * 代表业务执行正常完成的callback
     * @param data 需要传递给JS调用端的数据
     */
    public void sendSuccessComplete(JSONObject data) {
        dispatch(data, "success_complete");
    }

    /**
     * 代表业务执行异常完成的callback
     * @param data 需要传递给JS调用端的数据
     */
    public void sendFail(JSONObject data) {
        dispatch(data, "fail");
    }

    /**
     * 标记业务进行中的callback，可多次调用
     * @param data 传递给JS调用端的数据
     */
    public void sendAction(JSONObject data) {
        dispatch(data, "action");
    }

    private void dispatch(JSONObject data, String eventName) {
        HostContext host = ControllerRegistry.findHost(viewControllerId);
        // When no host is found for the id, the event is dropped without any error, so a late
        // callback does nothing.
        if (null != host) {
            JsEventDispatcher.dispatch(host, callbackName, data, eventName);
        }
    }

    public String getCallbackName() {
        return callbackName;
    }
}
