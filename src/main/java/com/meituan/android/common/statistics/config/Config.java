/*
 * Holds the retry count and the per-report event limit for statistics uploads, and reads and
 * writes an on/off switch stored through SharedPreferencesHelper. The switch comes from a config
 * request carrying the app name, platform and a version string. If the response text is non-empty
 * and contains the app's version name, the switch is saved off; otherwise it is saved on. An empty
 * or failed response leaves the stored switch unchanged. The two counts default to 3 and 50 and
 * are plain fields with no synchronization.
 */
package com.meituan.android.common.statistics.config;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.common.statistics.network.NetworkController;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.common.statistics.utils.LogUtil;
import com.meituan.android.common.statistics.utils.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 动态配置类
 *
 */
@Deprecated
public class Config {
    private static final String CONFIG_CONSTANT_ANDROID = "android";
    private static final String CONFIG_NAME_APPNM = "appname";
    private static final String CONFIG_NAME_PLATFORM = "platform";
    private static final String CONFIG_NAME_APP_VERSION = "version";

    private AtomicBoolean mIsRunning;
    private Context mContext;
    private int mTryCountIfFail;
    private int mReportMaxCount;

    public Config(Context context) {
        this.mContext = context;
        this.mIsRunning = new AtomicBoolean(false);
        this.mTryCountIfFail = 3;
        this.mReportMaxCount = 50;
    }

    /**
     * Has an empty body, so calling it starts no config request.
     */
    public void start() {
    }

    /**
     * 判断开关是否打开
     *
     * @return 开关打开或关闭
     */
    public boolean isSwitchOn() {
        // Reads the stored switch on every call instead of caching it, so a save made by obtain
        // shows up on the next check.
        return SharedPreferencesHelper.getInstance(mContext).isSwitchOn();
    }

    /**
     * The count is stored as given, with no range check, so zero or a negative value is kept as
     * is.
     */
    public void setTryCount(int count) {
        this.mTryCountIfFail = count;
    }

    public int getTryCount() {
        return this.mTryCountIfFail;
    }

    public void setReportCount(int count) {
        this.mReportMaxCount = count;
    }

    public int getReportCount() {
        return this.mReportMaxCount;
    }

    private void obtain() {
        String configResult = null;

        Map<String, String> param = new HashMap<>();
        param.put(CONFIG_NAME_APPNM, AppUtil.getApplicationName(mContext));
        param.put(CONFIG_NAME_PLATFORM, CONFIG_CONSTANT_ANDROID);
        param.put(CONFIG_NAME_APP_VERSION, "4.26.0");

        try {
            // If this throws, configResult stays null, and the empty check below skips saving, so
            // the previous switch value survives.
            configResult = NetworkController.obtainConfig(param);
        } catch (Exception e) {
            LogUtil.e("statistics", "Reporter - obtain: " + e.getMessage(), e);
        }

        try {
            // 配置结果包含当前应用版本时关闭开关，结果为空时不改动
            if (!TextUtils.isEmpty(configResult)) {
                // This is a plain substring test, not an exact match: a version name of "4.2"
                // matches a result containing "4.26.0" and turns the switch off.
                if (configResult.contains(AppUtil.getVersionName(mContext))) {
                    saveSwitch(false);
                } else {
                    saveSwitch(true);
                }
            }
        } catch (Exception e) {
            LogUtil.e("statistics", "Config - obtain: " + e.getMessage(), e);
        }
    }

    private boolean isNeedRefreshSwitch() {
        return SharedPreferencesHelper.getInstance(mContext).isNeedRefreshSwitch();
    }

    private void saveSwitch(boolean switchStatus) {
        SharedPreferencesHelper.getInstance(mContext).saveSwitch(switchStatus);
    }

    public Context getContext() {
        // Returns the application context rather than the context passed to the constructor.
        return mContext.getApplicationContext();
    }

    public class ConfigResult {
        /**
         * Gson maps the JSON key "switch" onto this string field.
         */
        @SerializedName("switch")
        public String switchOff;
    }
}
