package com.meituan.android.common.dfingerprint.store;

import android.content.Context;
import android.content.SharedPreferences;

/** The dfp id the server gave this device and when; it is reported again after a day. */
public class DfpStore {
    private static final long LIFETIME = 24 * 60 * 60 * 1000L;
    private static DfpStore instance;
    private final Context context;
    private final SharedPreferences preferences;

    private DfpStore(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("dfp_store", Context.MODE_PRIVATE);
    }

    public static synchronized DfpStore getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new DfpStore(context);
        }
        return instance;
    }

    public String getEncData() {
        return preferences.getString("enc_data", null);
    }

    /** When the id was reported, or -1. */
    public long getReportTime() {
        return preferences.getLong("report_time", -1);
    }

    public boolean isExpired() {
        long time = getReportTime();
        return time <= 0 || System.currentTimeMillis() - time > LIFETIME || time > System.currentTimeMillis();
    }

    public void save(String encData, long reportTime) {
        preferences.edit().putString("enc_data", encData).putLong("report_time", reportTime).apply();
    }
}
