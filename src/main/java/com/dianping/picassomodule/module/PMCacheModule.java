/*
 * Exposes a cache of JSON objects to script code by forwarding each bridge call to the
 * PMCacheManager singleton. get answers through the callback, set and uniqueIdentifier return
 * their string directly to the caller, and remove always reports completion.
 */
package com.dianping.picassomodule.module;

import android.text.TextUtils;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassomodule.utils.PMCacheManager;

import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(a = "moduleCache", b = true)
public class PMCacheModule {

    @PCSBMethod
    public void get(HostContext host, JSONObject jsonObject, JsCallback callback) {
        // optString gives an empty string when "key" is absent, so a missing key is looked up like
        // any other key.
        String key = jsonObject.optString("key");
        JSONObject value = PMCacheManager.getInstance().get(key);
        if (null != value) {
            callback.sendComplete(value);
        } else {
            // A miss is reported as a failure carrying an empty object, not null.
            callback.sendFail(new JSONObject());
        }
    }

    @PCSBMethod
    public String set(HostContext host, JSONObject jsonObject, JsCallback callback) {
        JSONObject result = new JSONObject();

        String key = jsonObject.optString("key");
        // Without a key, set stores the value under a fresh identifier and returns that
        // identifier.
        if (TextUtils.isEmpty(key)) {
            key = PMCacheManager.getInstance().uniqueIdentifier();
        }
        JSONObject value = jsonObject.optJSONObject("value");
        PMCacheManager.getInstance().set(key, value);
        try {
            result.put(key, value);
        } catch (JSONException e) {

        }
        return key;
    }

    @PCSBMethod
    public void remove(HostContext host, JSONObject jsonObject, JsCallback callback) {
        String key = jsonObject.optString("key");
        PMCacheManager.getInstance().remove(key);
        callback.sendComplete(new JSONObject());
    }

    @PCSBMethod
    public String uniqueIdentifier(HostContext host, JSONObject jsonObject, JsCallback callback) {
        return PMCacheManager.getInstance().uniqueIdentifier();
    }
}
