package com.meituan.passport.exception.monitor;

import android.content.Context;
import android.util.Log;

import com.meituan.passport.exception.PassportException;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the recent passport events (logouts, handled server errors, request outcomes) for
 * diagnosis and writes them to the log.
 */
public class ExceptionMonitor {
    private static final int MAX_RECORDS = 50;
    private static final ExceptionMonitor INSTANCE = new ExceptionMonitor();
    private static Context appContext;
    private final List<String> records = new ArrayList<>();

    public static void init(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static ExceptionMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * The monitor code of a phone-number request: sign-up or login.
     */
    public static MonitorInfo create(boolean signup) {
        return MonitorInfo.of(signup ? 600 : 500);
    }

    public synchronized void report(String event, String detail) {
        if (records.size() >= MAX_RECORDS) {
            records.remove(0);
        }
        records.add(event + ":" + detail);
        Log.d("passport", event + ":" + detail);
    }

    public void report(PassportException e) {
        report("error_" + e.code, e.getMessage());
    }

    public synchronized List<String> getRecords() {
        return new ArrayList<>(records);
    }
}
