/*
 * Keeps the quick-report configuration in memory and on disk, and refreshes it from a remote
 * service. updateConfig hands a task to StatisticsHandler that asks the server for the current
 * config version and compares it with the in-memory ConfigInfo in shouldUpdate. When the server's
 * config is newer or differently named, the task downloads the JSON, caches it in memory, writes
 * it encrypted to local storage and records the refresh time. readConfigToMemory loads that stored
 * copy back, and shouldRequestServer uses the recorded time to decide whether a new check is due.
 * The configInfo field is read and replaced only under this instance's monitor.
 */
package com.meituan.android.common.statistics.quickreport;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.common.statistics.Interface.AbsEnvironment;
import com.meituan.android.common.statistics.Interface.IEnvironment;
import com.meituan.android.common.statistics.StatisticsHandler;
import com.meituan.android.common.statistics.network.NetworkController;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.common.statistics.utils.DESHelper;
import com.meituan.android.common.statistics.utils.FileUtil;
import com.meituan.android.common.statistics.utils.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickReportConfigManager {
    public static volatile boolean isLoadingConfig = false;
    /**
     * Seeded from SharedPreferences at the start of each update and overwritten whenever a version
     * response arrives; volatile so other threads see the latest value without locking.
     */
    public static volatile boolean lxOldVerSwitch;

    private QuickReportConfigManager() {
    }

    /**
     * The JVM creates INSTANCE lazily and only once, the first time getInstance touches this
     * holder class.
     */
    private static class InnerClass {

        private static final QuickReportConfigManager INSTANCE = new QuickReportConfigManager();
    }

    public final static QuickReportConfigManager getInstance() {
        return InnerClass.INSTANCE;
    }

    public void updateConfig(final Context context, final IEnvironment environment, final UpdateConfigListener updateConfigListener) {
        // The work runs as a Runnable given to StatisticsHandler.getConfig; every exit path below
        // calls onUpdateFinished exactly once when a listener is supplied.
        StatisticsHandler.getInstance().getConfig(new Runnable() {
            @Override
            public void run() {
                // Loads the stored switch first so it still has a value if the version request
                // below fails.
                lxOldVerSwitch = SharedPreferencesHelper.getInstance(context).getLxOldVerSwitch();
                ConfigVersion configVersion = getConfigVersion(context, environment);
                if (configVersion == null) {
                    if (updateConfigListener != null) {
                        updateConfigListener.onUpdateFinished();
                    }
                    return;
                }

                int version = configVersion.version;

                if (shouldUpdate(configVersion)) {
                    String downloadUrl = configVersion.url;
                    // A null or empty url, for example after parsing the version data failed,
                    // skips the download and leaves the refresh time unchanged, so
                    // shouldRequestServer keeps seeing the old timestamp.
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        JSONObject configInfoJSON = getConfigInfo(downloadUrl);
                        if (configInfoJSON == null) {
                            if (updateConfigListener != null) {
                                updateConfigListener.onUpdateFinished();
                            }
                            return;
                        }
                        try {
                            // Tags the cached copy with localVer 1; a failure here is only logged
                            // and the config is still saved.
                            configInfoJSON.put("localVer", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        saveToMemory(configInfoJSON);
                        // The refresh time is recorded only after the file write succeeds, so a
                        // failed write leaves the old timestamp in place.
                        if (saveToFile(context, configInfoJSON)) {
                            updateConfigTime(context);
                        }
                    }
                } else {
                    // The server config matches the one in memory, so only the check time is
                    // refreshed.
                    updateConfigTime(context);
                }
                if (updateConfigListener != null) {
                    updateConfigListener.onUpdateFinished();
                }
            }
        });
    }

    /**
     * 获取配置版本信息
     */
    private ConfigVersion getConfigVersion(Context context, IEnvironment environment) {
        if (environment == null || context == null) {

            return null;
        }
        String appName = environment.getAppName();
        if (TextUtils.isEmpty(appName)) {
            appName = AppUtil.getApplicationName(context);
        }

        String app = null;
        // Only AbsEnvironment exposes getAPP; other environments always fall back to the version
        // name from AppUtil.
        if (environment instanceof AbsEnvironment) {
            app = ((AbsEnvironment) environment).getAPP();
        }
        if (TextUtils.isEmpty(app)) {
            app = AppUtil.getVersionName(context);
        }


        if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(app) ||
                TextUtils.isEmpty("4.26.0")) {
            return null;
        }
        String url = "https://config-service.example/delivery/api/configFile?appName="
                + Uri.encode(appName) + "&appVersion=" + Uri.encode(app) + "&platform=Android&sdkVersion=4.26.0";
        QuickReportConfigVersion quickReportConfigVersion = NetworkController.getQuickReportConfigVersion(url);
        if (quickReportConfigVersion != null) {
            // The switch is persisted as soon as any response arrives, even when its data is
            // missing.
            lxOldVerSwitch = quickReportConfigVersion.lxOldVerSwitch;
            SharedPreferencesHelper.getInstance(context).saveLxOldVerSwitch(lxOldVerSwitch);

            if (quickReportConfigVersion.data == null || quickReportConfigVersion.data.isJsonNull()) {
                return null;
            }
            ConfigVersion configVersion = new ConfigVersion();
            // If a key is missing or has the wrong type, the exception is logged and the partly
            // filled object is still returned, e.g. version 0 and url null, which later skips the
            // download.
            try {
                configVersion.version = quickReportConfigVersion.data.getAsJsonObject().get("configVersion").getAsInt();
                configVersion.url = quickReportConfigVersion.data.getAsJsonObject().get("url").getAsString();
                configVersion.fileName = quickReportConfigVersion.data.getAsJsonObject().get("fileName").getAsString();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return configVersion;
        }
        return null;
    }

    /**
     * 是否应该更新
     */
    private synchronized boolean shouldUpdate(ConfigVersion configVersion) {
        //当前内存ConfigFile为空，更新ConfigFile
        if (configInfo == null) {
            return true;
        }
        //服务端返回的ConfigFile名为空时，更新ConfigFile
        if (TextUtils.isEmpty(configVersion.fileName)) {
            return true;
        }
        //服务端返回的ConfigFile名与当前内存里的ConfigFile名不相等，则更新ConfigFile
        if (!configVersion.fileName.equals(configInfo.getFileName())) {
            return true;
        }
        //当前ConfigFile版本小于服务端的ConfigFile版本，则更新ConfigFile
        if (configInfo.getCnfver() < configVersion.version) {
            return true;
        }
        return false;
    }

    /**
     * 获取配置信息
     */
    private JSONObject getConfigInfo(String downloadUrl) {
        // Returns null for an empty response or unparseable JSON; the caller then finishes without
        // touching memory or file.
        String data = NetworkController.getQuickReportConfig(downloadUrl);
        JSONObject jo = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                jo = new JSONObject(data);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return jo;
    }

    /**
     * 保存配置信息到本地内存
     */
    private void saveToMemory(JSONObject jo) {
        if (jo == null) {
            return;
        }
        // Replaces the whole reference under the lock, so readers through getConfigInfo see either
        // the old or the new object.
        synchronized (this) {
            configInfo = ConfigInfo.getConfigInfoFromJSON(jo);
        }
    }

    /**
     * 保存配置信息到本地文件
     */
    private boolean saveToFile(Context context, JSONObject jo) {
        if (context == null || jo == null) {
            return false;
        }
        // Stored as DESHelper-encrypted text in the file named quick, the same file
        // readConfigToMemory decrypts.
        String encryptStr = DESHelper.encrypt(jo.toString());
        return FileUtil.writeFile(context, "quick", encryptStr);
    }

    /**
     * 更新ConfigFile的更新时间
     */
    private void updateConfigTime(Context context) {
        if (context != null) {
            SharedPreferencesHelper.getInstance(context).saveQuickReportConfigTime();
        }
    }

    /**
     * 从本地文件中读取配置信息到内存
     */
    public void readConfigToMemory(Context context) {
        if (context == null) {
            return;
        }
        synchronized (this) {
            // The file read and decryption happen inside the lock, so getConfigInfo and
            // shouldUpdate wait until loading finishes; empty or invalid data leaves the current
            // configInfo as it was.
            String data = DESHelper.decrypt(FileUtil.readFile(context, "quick"));
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject jo = new JSONObject(data);
                    configInfo = ConfigInfo.getConfigInfoFromJSON(jo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized ConfigInfo getConfigInfo() {
        return configInfo;
    }

    public boolean shouldRequestServer(Context context) {
        long lastRequestTs = SharedPreferencesHelper.getInstance(context).getQuickReportConfigTime();
        // A stored time of 0 means no refresh was ever recorded, so a request is due; otherwise
        // checkOverdue judges the stored timestamp.
        return lastRequestTs == 0 || com.meituan.android.common.unionid.oneid.util.AppUtil.checkOverdue(lastRequestTs);
    }

    interface UpdateConfigListener {
        void onUpdateFinished();
    }

    /**
     * version is compared with the in-memory cnfver, url is where the config is downloaded from,
     * and fileName is matched against the in-memory file name.
     */
    private static class ConfigVersion {
        int version;
        String url;
        String fileName;
    }

    /**
     * Null until loaded from the file or downloaded; guarded by this instance's monitor.
     */
    private ConfigInfo configInfo;
}
