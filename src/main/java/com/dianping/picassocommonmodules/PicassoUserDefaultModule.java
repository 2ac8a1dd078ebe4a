package com.dianping.picassocommonmodules;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dianping.jscore.Value;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.vc.HostContext;

import org.json.JSONObject;

/**
 * Bridge module exposing SharedPreferences as a key-value store, where the zone names the
 * preferences file.
 */
@PCSBModule(name = "userDefault")
@Keep
public class PicassoUserDefaultModule {

    public static final String DEFAULT_PREF_NAME = "com.dianping.v1";

    @PCSModel
    @Keep
    public static class KVStore {
        public String zone;
        public String key;
        public String value;
    }

    /**
     * Persists a value into user default. If zone is specified, the value will only be read when specified zone is specified.
     * <p>
     * if the key already exists, its value will be updated, otherwise, a new record will be created.
     */
    @PCSBMethod(name = "store")
    @Keep
    public Value store(HostContext host, final KVStore data, JsCallback callback) {
        // A null or empty zone selects DEFAULT_PREF_NAME. Each zone is a separate file, so a key
        // stored in one zone is not seen from another.
        String prefName = TextUtils.isEmpty(data.zone) ? DEFAULT_PREF_NAME : data.zone;
        // An existing key is overwritten. apply updates memory at once and writes to disk in the
        // background, so the callback fires without waiting for the write.
        host.getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putString(data.key, data.value).apply();
        callback.sendComplete(null);
        return new Value(true);
    }

    /**
     * Retrieves a stored value from user default. If zone is specified, the value is only read when specified zone is specified.
     * <p>
     * If the key is not found, an empty string is returned.
     */
    @PCSBMethod(name = "retrieve")
    @Keep
    public Value retrieve(HostContext host, final KVStore data, JsCallback callback) {
        String prefName = TextUtils.isEmpty(data.zone) ? DEFAULT_PREF_NAME : data.zone;
        // A missing key yields "", not null. The value goes both to the callback as {"value": ...}
        // and to the return value.
        String value = host.getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(data.key, "");
        final JSONObject json = new JSONBuilder().put("value", value).toJSONObject();
        callback.sendComplete(json);
        return new Value(value);
    }

    /**
     * Removes a stored value from user default. If zone is specified, the value is only read when specified zone is specified.
     * <p>
     * If the value does not exists, this method will return normally
     */
    @PCSBMethod(name = "remove")
    @Keep
    public Value remove(HostContext host, final KVStore data, JsCallback callback) {
        String prefName = TextUtils.isEmpty(data.zone) ? DEFAULT_PREF_NAME : data.zone;
        // Removing a missing key does nothing, and completion is still reported.
        host.getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().remove(data.key).apply();
        callback.sendComplete(null);
        return new Value(true);
    }
}
