/*
 * Writes player debug messages to the Android log at debug level.
 */
package com.meituan.android.mtplayer.video.utils;

import android.util.Log;

public class VideoLog {

    /** Logs under "MTVideo-&lt;tag&gt;". */
    public static void log(String tag, String message) {
        Log.d("MTVideo-" + tag, message);
    }
}
