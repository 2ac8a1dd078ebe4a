/*
 * Gathers device and app metadata for crash reports. OS and device fields are read from Build
 * once, in the constructor. Version name and screen resolution are read lazily through a weakly
 * held Context and cached. Most other getters pass CrashReporterConfig values straight through.
 * buildJsonParams starts from the config's user-name string parsed as JSON and layers customParams
 * on top. collectProviderData merges the maps from the registered DataProviders under a lock.
 * Getters that need the Context fall back to "" or "unknown" once it has been collected.
 */
package com.meituan.crashreporter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.meituan.metrics.util.MetricsUtils;
import com.meituan.metrics.util.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportInfo {

    /**
     * Supplies most of the string getters below, each returning the config value unchanged; the
     * constructor dereferences config, so it is set for any constructed instance.
     */
    private CrashReporterConfig infoProvider;
    /**
     * Read only by buildJsonParams; a ValueProvider value here is evaluated on every build rather
     * than stored.
     */
    private Map<String, Object> customParams = new HashMap<String, Object>();
    /**
     * Iterated while holding this list's own monitor, so any code that adds or removes providers
     * must lock the same object, or iteration can fail with ConcurrentModificationException.
     */
    private final ArrayList<DataProvider> dataProviders = new ArrayList<DataProvider>();

    /**
     * Whether crash reporting is enabled
     */
    public boolean enabled;
    /**
     * Application Version Name
     */
    private String uuid;
    /**
     * Screen Resolution
     */
    private String resolution;
    /**
     * OS : like Android
     */
    public String platform;
    /**
     * OsVersion
     */
    public String osVersion;
    /**
     * User id
     */
    public String userId;
    /**
     * Manufacturer
     */
    public String manufacturer;
    /**
     * Model
     */
    public String model;
    /**
     * Held weakly so this object does not keep the Context alive; when it is cleared, the
     * Context-based getters return defaults instead of failing.
     */
    private WeakReference<Context> contextRef;

    public ReportInfo(Context context, CrashReporterConfig config) {
        // Copied once at construction, so later changes to the config's flag are not seen here.
        this.enabled = config.isReportEnabled();

        this.contextRef = new WeakReference<Context>(context);
        this.infoProvider = config;

        this.platform = "Android";
        this.osVersion = Build.VERSION.RELEASE;
        this.userId = "";
        this.manufacturer = Build.MANUFACTURER;
        this.model = Build.MODEL;
    }

    public String getUuid() {
        // The cache is filled only when a Context is available; if getVersionName returns null,
        // the lookup repeats on the next call.
        if (uuid == null) {
            if (contextRef == null) {
                return "";
            }
            Context context = contextRef.get();
            if (context == null) {
                return "";
            }
            return uuid = MetricsUtils.getVersionName(context);
        }
        return uuid;
    }

    /**
     * 渠道号
     */
    public String getChannel() {
        if (infoProvider != null) {
            return infoProvider.getToken();
        }
        return "";
    }

    /**
     * Screen Resolution
     */
    public final String getResolution() {
        // Once computed, the value is reused, so it keeps the orientation of the first successful
        // call.
        if (!TextUtils.isEmpty(resolution)) {
            return resolution;
        }
        if (contextRef == null) {
            return "";
        }
        Context context = contextRef.get();
        if (context == null) {
            return "";
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, widthPixels 1080 and heightPixels 2340 give "1080*2340".
        resolution = dm.widthPixels + "*" + dm.heightPixels;
        return resolution;
    }

    /**
     * 业务system
     */
    public String getProcessName() {
        if (infoProvider != null) {
            return infoProvider.getAppKey();
        }
        return "";
    }

    /**
     * ApplicationSdkVersion
     */
    public String getSdkVersion() {
        if (infoProvider != null) {
            return infoProvider.getExtraInfo();
        }
        return "";
    }

    /**
     * Application ID
     */
    public String getAppId() {
        if (infoProvider != null) {
            return infoProvider.getAppId();
        }
        return "";
    }

    /**
     * ExtraJson
     */
    public String getExtraJson() {
        if (infoProvider != null) {
            return infoProvider.getUserName();
        }
        return "";
    }

    /**
     * PackageName
     */
    public String getPackageName() {
        if (infoProvider != null) {
            return infoProvider.getAppName();
        }
        return "";
    }

    /**
     * AppVersion
     */
    public String getUserId() {
        if (infoProvider != null) {
            return infoProvider.getAppVersion();
        }
        return "";
    }

    /**
     * DeviceToken
     */
    public String getSessionId() {
        if (infoProvider != null) {
            return infoProvider.getDeviceId();
        }
        return "";
    }

    /**
     * 时间戳
     */
    public long getTimestamp() {
        if (infoProvider != null) {
            // Returns the config's min-free-space value; -1 only when no config is set.
            return infoProvider.getMinFreeSpace();
        }
        return -1;
    }

    /**
     * 运行模式
     */
    public int getRunMode() {
        if (infoProvider != null) {
            return infoProvider.getRetryCount();
        }
        return 0;
    }

    /**
     * Not cached, because the network type can change between reports.
     */
    public final String getNetworkType() {
        if (contextRef == null) {
            return "unknown";
        }
        Context context = contextRef.get();
        if (context == null) {
            return "unknown";
        }

        return NetworkUtils.getNetworkTypeName(context);
    }

    public JSONObject buildJsonParams() {
        JSONObject tmp = null;
        try {
            // If the config's string does not parse as a JSON object, the build starts from an
            // empty object instead.
            tmp = new JSONObject(getExtraJson());
        } catch (JSONException ignore) {
            tmp = new JSONObject();
        }
        for (Map.Entry<String, Object> entry : customParams.entrySet()) {
            try {
                Object o = entry.getValue();
                if (o instanceof ValueProvider) {
                    o = ((ValueProvider) o).get();
                }
                // A custom key overwrites the same key from the parsed base JSON; the per-entry
                // try means a throwing provider or a rejected value skips only that entry.
                tmp.put(entry.getKey(), o);
            } catch (Throwable ignored) {
            }
        }
        return tmp;
    }


    /**
     * Lets a custom parameter be computed when the JSON is built instead of when it is registered.
     */
    public interface ValueProvider<T> {
        public T get();
    }


    /**
     * Later providers overwrite earlier ones on duplicate keys; if a provider throws mid-map, keys
     * it already added stay in the result.
     */
    public JSONObject collectProviderData(String type, boolean isForeground) {
        JSONObject ext = new JSONObject();
        synchronized (dataProviders) {
            for (DataProvider p : dataProviders) {
                try {
                    for (Map.Entry<String, Object> entry : p.getData(type, isForeground).entrySet()) {
                        ext.put(entry.getKey(), entry.getValue());
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        return ext;
    }


}
