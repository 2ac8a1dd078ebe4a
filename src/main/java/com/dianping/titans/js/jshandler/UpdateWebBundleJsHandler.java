/*
 * Handles a JS bridge call that updates one offline resource bundle: it reads scope, group and
 * autoRegister from the call's arguments, wraps them in a single request that uses the inherited
 * listener, and passes it to the parent's trigger step.
 */
package com.dianping.titans.js.jshandler;

import android.text.TextUtils;

import com.dianping.titans.js.JsHost;
import com.dianping.titans.service.OffBundleRequest;

import java.util.Collections;

import org.json.JSONObject;

/**
 * M81Web内部更新单个资源包
 */
public class UpdateWebBundleJsHandler extends UpdateWebBundlesJsHandler {
    @Override
    public void exec() {
        JSONObject args = jsBean().argsJson;
        String scope = args == null ? null : args.optString("scope");
        // A missing args object and an empty scope both end here, so later reads of args cannot
        // see null.
        if(TextUtils.isEmpty(scope)){
            jsCallbackErrorMsg("ill scope");
            return;
        }
        String group = args.optString("group");
        boolean autoRegister = args.optBoolean("autoRegister", false);

        JsHost host = jsHost();
        if (host == null) {
            jsCallbackErrorMsg("no host");
            return;
        }

        triggerBundlesUpdate(host.getContext(),
                Collections.singletonList(new OffBundleRequest.Builder()
                        .scope(scope)
                        .group(group)
                        .autoRegister(autoRegister)
                        .listener(genRequestListener())
                        .build()));

    }
}
