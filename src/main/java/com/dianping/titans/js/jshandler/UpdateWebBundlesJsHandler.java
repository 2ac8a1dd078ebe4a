/*
 * Turns a JS bridge call carrying a list of bundle descriptors into offline bundle update requests
 * and starts them through OfflineResponseManager. exec checks the host and data array, then builds
 * one request per object entry, all sharing one listener and the call-wide autoRegister flag.
 * triggerBundlesUpdate answers right away with either a bare callback or a fail status. Each
 * request's listener later sends its own callback with status action, an error code and message,
 * and that request's scope and group.
 */
package com.dianping.titans.js.jshandler;

import android.content.Context;

import com.dianping.titans.js.JsHost;
import com.dianping.titans.service.OffBundleRequest;
import com.dianping.titans.service.OfflineResponseManager;
import com.dianping.titans.service.SWException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateWebBundlesJsHandler extends BaseJsHandler {
    protected OffBundleRequest.IRequestListener genRequestListener() {
        return new OffBundleRequest.IRequestListener() {
            @Override
            public void onFinished(OffBundleRequest request, Throwable e) {
                // Any failure while building or sending the result is swallowed, so onFinished
                // never throws back to its caller.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", "action");

                    String errMsg;
                    int errCode;
                    // An SWException keeps its own code, any other throwable becomes -5, and a
                    // null throwable means success with code 1 and message succeed.
                    if (e instanceof SWException) {
                        errMsg = e.getMessage();
                        errCode = ((SWException) e).getCode();
                    } else if (e != null) {
                        errMsg = e.getMessage();
                        errCode = -5;
                    } else {
                        errMsg = "succeed";
                        errCode = 1;
                    }

                    jsonObject.put("errMsg", errMsg);
                    jsonObject.put("errorCode", errCode);

                    jsonObject.put("scope", request.getScope());
                    jsonObject.put("group", request.getGroup());

                    jsCallback(jsonObject);
                } catch (Throwable t) {

                }
            }
        };
    }

    protected void triggerBundlesUpdate(Context context, List<OffBundleRequest> requests) {
        boolean triggered = OfflineResponseManager.triggerOfflineBundleUpdate(context, requests);
        if (triggered) {
            jsCallback();
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", "fail");
                jsonObject.put("errMsg", "not start update");
                jsonObject.put("errorCode", -1);
                jsCallback(jsonObject);
                return;
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void exec() {
        JsHost host = jsHost();
        if (host == null) {
            jsCallbackErrorMsg("no host");
            return;
        }

        JSONObject args = jsBean().argsJson;
        // autoRegister comes once from the top-level args and applies to every request, not per
        // entry.
        boolean autoRegister = args != null && args.optBoolean("autoRegister", false);
        JSONArray array = args == null ? null : args.optJSONArray("data");
        int size = array == null ? 0 : array.length();
        if (size == 0) {
            jsCallbackErrorMsg("no data");
            return;
        }

        OffBundleRequest.IRequestListener listener = genRequestListener();

        List<OffBundleRequest> requests = new ArrayList<>(size);
        for (int i = 0; i < size; ++i) {
            JSONObject object = array.optJSONObject(i);
            // Entries that are not objects are skipped. If every entry is skipped, an empty list
            // is still passed on.
            if (object == null) {
                continue;
            }
            requests.add(new OffBundleRequest.Builder()
                    .scope(object.optString("scope"))
                    .group(object.optString("group"))
                    .autoRegister(autoRegister)
                    .listener(listener)
                    .build());
        }
        triggerBundlesUpdate(host.getContext(), requests);
    }
}
