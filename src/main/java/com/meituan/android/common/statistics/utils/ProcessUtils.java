/*
 * Finds the current process name by matching this process's pid against ActivityManager's
 * running-process list. It decides whether this is the main process by comparing that name with
 * the application's processName. Both answers are cached in volatile statics once found; a failed
 * lookup leaves the cache empty, so later calls try again.
 */
package com.meituan.android.common.statistics.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {

    /**
     * null means not yet determined; it stays null when the lookup fails, so a later call with a
     * usable context can still set it.
     */
    private static volatile Boolean isMainProcess = null;
    private static Object checkLock = new Object();
    private static volatile String curProcessName = null;
    private static Object readLock = new Object();

    public static boolean isMainProcess(Context context) {
        // This read takes no lock; volatile makes a value set by another thread visible.
        if (isMainProcess != null) {
            return isMainProcess.booleanValue();
        }
        // The field is not re-checked inside the lock, so threads that waited here each repeat the
        // lookup.
        synchronized (checkLock) {
            if (context != null) {
                String curProcessName = getCurProcessName(context);
                if (curProcessName != null) {
                    // For example, the process "com.example.app:push" does not equal the
                    // processName "com.example.app", so the result is false.
                    isMainProcess = curProcessName.equals(context.getApplicationInfo().processName);
                    return isMainProcess.booleanValue();
                }
            }
            // Returned without caching when context is null or the name could not be found.
            return false;
        }
    }

    public static String getCurProcessName(Context context) {
        if (curProcessName != null) {
            return curProcessName;
        }
        String processNameFromAMService;
        synchronized (readLock) {
            processNameFromAMService = getProcessNameFromAM(context);
            // A null result leaves the cache empty, so the next call queries ActivityManager
            // again.
            curProcessName = processNameFromAMService;
        }
        return processNameFromAMService;
    }

    private static String getProcessNameFromAM(Context context) {
        if (context == null) {
            return null;
        }
        try {
            int myPid = android.os.Process.myPid();
            // "activity" is the value of Context.ACTIVITY_SERVICE; the loop below returns the
            // first entry whose pid matches.
            List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService("activity")).getRunningAppProcesses();
            if (processes == null || processes.size() <= 0) {
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                if (processInfo != null && processInfo.pid == myPid) {
                    return processInfo.processName;
                }
            }
            return null;
        } catch (Exception e) {
            // Any failure, such as a null service or a null process list from it, reports the name
            // as unknown.
            return null;
        }
    }
}
