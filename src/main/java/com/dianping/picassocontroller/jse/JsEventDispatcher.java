/*
 * Delivers a bridge module's result to the script by queuing, on the JS engine's thread, a call to
 * the script's __pcsCallback with the host id, callback name, data as JSON text (or null) and the
 * event name.
 */
package com.dianping.picassocontroller.jse;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.picassocontroller.vc.HostContext;

import org.json.JSONObject;

/**
 * Hands a bridge module's result to the script callback it was called with.
 */
public class JsEventDispatcher {

    public static void dispatch(final HostContext host, final String callbackName, final JSONObject data, final String eventName) {
        // An empty or null name means the script passed no callback, so nothing is queued.
        if (TextUtils.isEmpty(callbackName)) {
            return;
        }
        final JSEngineManager.JSEngine engine = JSEngineManager.getInstance(host.getContext()).getEngine();
        engine.post(new Runnable() {
            @Override
            public void run() {
                try {
                    engine.call("__pcsCallback", host.getHostId(), callbackName, data == null ? null : data.toString(), eventName);
                } catch (RuntimeException e) {
                    Log.e("JsEventDispatcher", callbackName + ": " + e.getMessage());
                }
            }
        });
    }
}
