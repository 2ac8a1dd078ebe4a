/*
 * Writes frame rates to the log, one line per report. Each line is keyed by an fps or scroll-fps
 * prefix followed by the template id and bundle id.
 */
package com.dianping.picassocontroller.monitor;

import android.app.Activity;
import android.util.Log;

/**
 * Files the frame rates a page's FpsMonitor measured, by page template and bundle.
 */
public class FpsReporter {
    private static final String TAG = "PicassoFps";

    public static void reportFps(Activity activity, String templateId, String bundleId, float fps) {
        report("picasso://fps/", activity, templateId, bundleId, fps);
    }

    public static void reportScrollFps(Activity activity, String templateId, String bundleId, float fps) {
        report("picasso://scrollfps/", activity, templateId, bundleId, fps);
    }

    private static void report(String key, Activity activity, String templateId, String bundleId, float fps) {
        // Reports with no activity, or a zero or negative rate, are dropped; the activity's class
        // name is part of the logged line.
        if (activity == null || fps <= 0) {
            return;
        }
        Log.i(TAG, key + templateId + "/" + bundleId + " " + activity.getClass().getSimpleName() + " fps=" + fps);
    }
}
