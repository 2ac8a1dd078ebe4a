/*
 * Fetches a named remote configuration through HornManager for JS callers and returns it under
 * "result". init sets up HornManager with the application context, so it has to run before
 * getHornConfig is used. A request may be answered at once from the cache. Otherwise the method
 * registers a callback that completes or fails the JS call when HornManager reports the file.
 */
package com.dianping.picasso.commonbridge;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.module.PicassoModule;
import com.dianping.picassocontroller.vc.HostContext;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.horn.HornManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(a = "hornConfig", b = true)
@Keep
public class HornModule extends PicassoModule {

    @Override
    public void init() {
        super.init();
        HornManager.init(host.getContext().getApplicationContext());
    }

    @PCSBMethod(a = "getHornConfig")
    @Keep
    public void getHornConfig(HostContext hostContext, JSONObject argument, final com.dianping.picassocontroller.bridge.JsCallback callback) {
        // A missing hornFileName gives an empty string, not an error.
        String hornFileName = argument.optString("hornFileName");

        // 如果需要缓存取
        if (argument.optBoolean("accessCache")) {
            // 尝试从缓存取内容
            String content = HornManager.accessCache(hornFileName);
            // 如果内容不为空 回传
            if (!TextUtils.isEmpty(content)) {
                // A cache hit returns here, so nothing is registered and the callback fires only
                // once.
                callback.sendComplete(new JSONBuilder().put("result", content).toJSONObject());
                return;
            }
        }

        // customParams stays null when the argument has none.
        Map<String, Object> customParams = convertJSONObjectToMap(argument.optJSONObject("customParams"));
        HornManager.register(hornFileName, new HornCallback() {
            @Override
            public void onChanged(boolean success, String content) {
                // Success needs both the flag and non-empty content; anything else fails with
                // errorWithCode 0.
                if (success && !TextUtils.isEmpty(content)) {
                    // 取成功 回传
                    callback.sendComplete(new JSONBuilder().put("result", content).toJSONObject());
                } else {
                    // 取失败 回传错误信息
                    callback.sendFail(new JSONBuilder().put("msg", "Horn配置获取失败").put("errorWithCode", 0).toJSONObject());
                }
            }
        }, customParams);
    }

    /**
     * Copies each top-level entry as is, so nested objects stay JSONObject and arrays stay
     * JSONArray. Null input returns null, and an empty object returns an empty map.
     */
    private Map<String, Object> convertJSONObjectToMap(JSONObject object) {
        if (object == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        Iterator keys = object.keys();
        while (keys.hasNext()) {
            String key = String.valueOf(keys.next().toString());
            try {
                Object value = object.get(key);
                map.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
