/*
 * Names the file that NetworkLog flushes into. Only the first call with a non-null context takes
 * effect, and until then flush writes nothing and keeps lines buffered.
 */
package com.dianping.networklog;

import android.content.Context;

import java.io.File;

public class NetworkLogger {
    /**
     * Points the log at files/networklog/network.log of the application.
     */
    public static synchronized void init(Context context) {
        if (NetworkLog.logFile == null && context != null) {
            File dir = new File(context.getApplicationContext().getFilesDir(), "networklog");
            dir.mkdirs();
            NetworkLog.logFile = new File(dir, "network.log");
        }
    }
}
