/*
 * Writes debug messages to logcat and appends them to a text file when enabled is true, stamping
 * each file line with the time, the process id and the caller's thread id. log() hands each write
 * to the executor from SingleThreadPool.getInstance(). The file writer is opened on the first
 * write and is reopened if the file no longer exists.
 */
package com.meituan.android.common.locate.megrez.library.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

class SensorLog {
    public static boolean enabled = false;
    private static File logFile;
    private static String logPrefix;
    private static String path;
    private static PrintWriter writer;

    static {
        logPrefix = "";
        path = null;
        try {
            // If this throws, logFile stays null, and neither setup branch in writeLog can set a
            // path.
            logFile = new File(Environment.getExternalStorageDirectory(), "sensorLog.log");
        } catch (Exception unused) {
        }
    }

    private static void writeLog(String message, boolean isError, long threadId) {
        if (enabled) {
            // A path is set but its file no longer exists, so the old writer is closed and
            // reopening creates the file again.
            if (path != null && logFile != null && !logFile.exists()) {
                Log.d("sensor_tag", "path is not null and log is not exists");
                if (writer != null) {
                    writer.close();
                }
                setLogPath(path);
            }
            // This is the first write, so the default external-storage file becomes the path.
            if (path == null && logFile != null) {
                Log.d("sensor_tag", "path is null");
                setLogPath(logFile.getAbsolutePath());
            }
            // Stop writing once the log file reaches 1 GiB
            if (!enabled || TextUtils.isEmpty(message) || logFile.length() >= 1073741824) {
                return;
            }
            if (!isError) {
                Log.d("sensor_tag", message);
            } else {
                Log.e("sensor_tag", message);
            }
            writeToFile(message, threadId);
        }
    }

    public static void log(final String message) {
        if (enabled && message != null) {
            // The id is captured on the caller's thread because the queued task may run on another
            // thread.
            final long id = Thread.currentThread().getId();
            SingleThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    SensorLog.writeLog(message, false, id);
                }
            });
        }
    }

    private static void setLogPath(String newPath) {
        Log.d("sensor_tag", "setPath: " + newPath);
        path = newPath;
        try {
            // The stream opens in append mode with autoflush, so earlier entries survive each
            // reopening.
            writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path, true))), true);
            logFile = new File(path);
            Log.d("sensor_tag", "logPath " + path);
        } catch (IOException e) {
            Log.d("sensor_tag", "setPath exception: " + e.getMessage());
        }
    }

    private static void writeToFile(String message, long threadId) {
        if (writer != null) {
            String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            try {
                // A line carries the timestamp, the pid, then T and the originating thread id, for
                // example T12, then the message.
                writer.println(format + " Pid(): " + android.os.Process.myPid() + " T" + threadId + " " + message);
                writer.flush();
            } catch (Exception unused) {
            }
        }
    }
}
