/*
 * Holds one app key's string settings, parsed from a flat JSON object, cached in shared
 * preferences and refreshed by change callbacks from HornManager. load() fills values once from
 * the stored JSON. register() subscribes a HornChangeListener, whose onChanged feeds update();
 * update parses, persists and notifies only when the new text differs from configJson. The
 * listener list, values and configJson are guarded by the instance lock, while listener callbacks
 * run outside it on a copy of the list.
 */
package com.sankuai.xm.hornconfig;

import android.text.TextUtils;

import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.horn.HornManager;
import com.sankuai.xm.base.BaseManager;
import com.sankuai.xm.extend.EventRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HornConfig {
    private String appKey;
    private HashMap<String, String> values;
    /**
     * Volatile so that a flag set by load() on one thread is seen by load() calls on other
     * threads.
     */
    private volatile boolean loaded;
    private String configJson;
    private HornCallback hornListener;
    private List<EventRecord> listeners;

    HornConfig(String appKey) {
        this.appKey = appKey;
        values = new HashMap<String, String>();
        listeners = new ArrayList<EventRecord>();
        loaded = false;
        configJson = "";
        hornListener = null;
    }

    public void addListener(EventRecord l) {
        synchronized (this) {
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    public void removeListener(EventRecord l) {
        synchronized (this) {
            listeners.remove(l);
        }
    }

    /**
     * Copies the list under the lock and calls the listeners outside it, so a listener can add or
     * remove listeners, or call getValue, while the loop runs over the copy.
     */
    private void notifyListeners() {
        List<EventRecord> tmpListeners;
        synchronized (this) {
            tmpListeners = new ArrayList<EventRecord>();
            tmpListeners.addAll(listeners);
        }

        for (EventRecord l : tmpListeners) {
            l.onConfigChanged();
        }
    }

    public void load() {
        if (!loaded) {
            applyJson(BaseManager.getPreferences().getString(getPrefsKey(), ""));
            loaded = true;
            notifyListeners();
        }
    }

    public String getValue(String key) {
        synchronized (this) {
            String value = values.get(key);
            return value == null ? "" : value;
        }
    }

    public void register(Map<String, Object> params) {
        // Registers at most once per instance; later calls are ignored, even with different
        // params.
        if (hornListener == null) {
            hornListener = new HornChangeListener();
            HornManager.register(appKey, hornListener, params);
        }
    }

    private void update(String newJson) {
        if (newJson != null && isChanged(newJson)) {
            applyJson(newJson);
            persist();
            notifyListeners();
        }
    }

    private boolean isChanged(String newJson) {
        synchronized (this) {
            return !TextUtils.equals(newJson, configJson);
        }
    }

    private void persist() {
        String configJsonCopy;
        synchronized (this) {
            // Maps null or empty to "" so the stored value is what load() would read back; the
            // preferences write happens outside the lock.
            configJsonCopy = TextUtils.isEmpty(configJson) ? "" : configJson;
        }
        BaseManager.getPreferences().edit().putString(getPrefsKey(), configJsonCopy).apply();
    }

    private String getPrefsKey() {
        return "horn_" + appKey;
    }

    private void applyJson(String newJson) {
        synchronized (this) {
            // On a JSONException, values and configJson keep their old contents.
            if (!TextUtils.equals(newJson, configJson)) {
                try {
                    // Parsing happens before clear(), so malformed text throws before values is
                    // touched; null or empty text clears every key.
                    JSONObject root = TextUtils.isEmpty(newJson) ? null : new JSONObject(newJson);
                    values.clear();
                    if (root != null) {
                        Iterator<String> iter = root.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            // optString turns non-string values into text, e.g. {"n":5} stores
                            // "5".
                            String value = root.optString(key);
                            values.put(key, value);
                        }
                    }
                    configJson = newJson;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class HornChangeListener implements HornCallback {
        @Override
        public void onChanged(boolean b, String s) {
            // A false flag is treated as an empty config, so onChanged(false, any) clears all keys
            // and stores "" whenever the current config is non-empty.
            String configJsonCopy = b ? s : "";
            update(configJsonCopy);
        }
    }
}
