/*
 * Keeps one crash monitor per process. init runs once: it sets up Session with the context, then
 * installs CrashHandler if a fresh SnareOptions has javaCrashEnabled. notifyCallbacks passes a
 * crash to each registered MonitorCallback. getReport builds the JSON summary line from the
 * session uuid, the monitor's creation time and the current time.
 */
package com.meituan.snare;

import android.content.Context;

import com.sankuai.common.utils.ProcessUtils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/** Catches Java crashes of the process through CrashHandler and tells the callbacks of each. */
@Deprecated
class CrashMonitor {
    static boolean DEBUG = false;
    static final String TAG = "snare";
    private static final CrashMonitor INSTANCE = new CrashMonitor();

    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    /**
     * Formatted when INSTANCE is built, so it records the first use of this class, not the time of
     * the crash.
     */
    final String startTime = dateFormat.format(new Date());
    /**
     * Copy-on-write, so notifyCallbacks iterates a snapshot even while another thread adds a
     * callback.
     */
    private final List<MonitorCallback> callbacks = new CopyOnWriteArrayList<>();
    private boolean initialized;

    static CrashMonitor getInstance() {
        return INSTANCE;
    }

    synchronized void init(Context context) {
        // Later calls return at once, so a second context never replaces the first one.
        if (initialized) {
            return;
        }
        initialized = true;
        Session.getInstance().init(context);
        SnareOptions options = new SnareOptions();
        if (context != null) {
            options.setProcessName(ProcessUtils.getCurrentProcessName(context));
        }
        if (options.javaCrashEnabled) {
            CrashHandler.getInstance().init(context, options);
        }
    }

    void addCallback(MonitorCallback callback) {
        callbacks.add(callback);
    }

    void notifyCallbacks(String crashType, boolean fileCreated, boolean java) {
        for (MonitorCallback callback : callbacks) {
            try {
                callback.onCrash(crashType, fileCreated, java);
            } catch (Throwable e) {
                Logger.errorWithThrowable(TAG, "crash callback failed", e);
            }
        }
    }

    /** The closing summary of a tombstone, as JSON. */
    String getReport(String crashType, boolean java) {
        JSONObject report = new JSONObject();
        try {
            report.put("uuid", Session.getInstance().getUuid());
            report.put("type", java ? "java" : "native");
            report.put("startTime", startTime);
            report.put("crashTime", dateFormat.format(new Date()));
            // The reason keeps only the first line: "java.lang.IllegalStateException: boom\n\tat
            // ..." gives "java.lang.IllegalStateException: boom". A null crashType puts null,
            // which JSONObject.put treats as removing the key.
            int end = crashType == null ? -1 : crashType.indexOf('\n');
            report.put("reason", end < 0 ? crashType : crashType.substring(0, end));
        } catch (Exception e) {
        }
        return report.toString() + "\n";
    }
}
