/*
 * Wraps the SDK's private preferences file. It stores the report switch with the time it was
 * saved, a backlog report time, an old-version switch, the quick-report config time and an event
 * sequence that survives restarts. getInstance keeps one helper per application context and
 * rebuilds it when a different context arrives.
 */
package com.meituan.android.common.statistics.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The statistics SDK's saved switches and times. */
public class SharedPreferencesHelper {
    private static SharedPreferencesHelper instance;
    private final Context context;
    private final SharedPreferences preferences;

    private SharedPreferencesHelper(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("mtplatform_statistics", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesHelper getInstance(Context context) {
        // Uses the application context when there is one, so the singleton does not hold on to an
        // Activity.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new SharedPreferencesHelper(app);
        }
        return instance;
    }

    public boolean isSwitchOn() {
        return preferences.getBoolean("switch", true);
    }

    public void saveSwitch(boolean on) {
        // Saving the switch also stamps switch_time, which isNeedRefreshSwitch reads; the switch
        // itself defaults to on until saved.
        preferences.edit().putBoolean("switch", on).putLong("switch_time", System.currentTimeMillis()).apply();
    }

    /** The switch is refreshed once a day. */
    public boolean isNeedRefreshSwitch() {
        long time = preferences.getLong("switch_time", 0);
        // A missing time (0) forces a refresh. Otherwise checkOverdue is true when the time falls
        // before today's local midnight or after now, so a switch saved earlier today is kept.
        return time <= 0 || com.meituan.android.common.unionid.oneid.util.AppUtil.checkOverdue(time);
    }

    public long getDataBackLogReportTime() {
        return preferences.getLong("data_back_log_time", 0);
    }

    public void saveDataBackLogReportTime(long time) {
        preferences.edit().putLong("data_back_log_time", time).apply();
    }

    public boolean getLxOldVerSwitch() {
        return preferences.getBoolean("lx_old_ver_switch", false);
    }

    public void saveLxOldVerSwitch(boolean on) {
        preferences.edit().putBoolean("lx_old_ver_switch", on).apply();
    }

    public long getQuickReportConfigTime() {
        return preferences.getLong("quick_report_config_time", 0);
    }

    public void saveQuickReportConfigTime() {
        preferences.edit().putLong("quick_report_config_time", System.currentTimeMillis()).apply();
    }

    /** The next event sequence number (1, 2, ...), kept across runs. */
    public synchronized long nextSeq() {
        // synchronized stops two callers from reading the same stored value and getting the same
        // number. The first call after install returns 1.
        long seq = preferences.getLong("seq", 0) + 1;
        preferences.edit().putLong("seq", seq).apply();
        return seq;
    }
}
