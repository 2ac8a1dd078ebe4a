/*
 * Finds the current process's name by matching its pid against the running app processes, and
 * stores it without colons along with whether it equals the package name. The lookup runs once, in
 * the constructor of a lazily created single instance, so the Context from the first getInstance
 * call is the only one used.
 */
package com.meituan.android.common.locate.provider;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.locate.util.LogUtils;

import java.util.List;

/**
 * 获取进程名称及其相关信息
 */
public class ProcessInfo {
    private String processName;
    private String simpleProcessName;
    private boolean mainProcess;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static ProcessInfo instance = null;

    public static ProcessInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (ProcessInfo.class) {
                if (instance == null) {
                    instance = new ProcessInfo(context);
                }
            }
        }
        return instance;
    }

    private ProcessInfo(Context context) {
        processName = findProcessName(context);
        // If the lookup fails, an empty name is stored instead of null, so the name is never null
        // and the process counts as not main.
        if (processName == null) {
            processName = "";
        }
        // Removing colons turns a name such as "app:push" into "apppush".
        simpleProcessName = processName.replace(":", "");
        mainProcess = TextUtils.equals(context.getPackageName(), processName);
    }

    public boolean isMainProcess() {
        return mainProcess;
    }

    public String getSimpleProcessName() {
        return simpleProcessName;
    }

    private static String findProcessName(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processList = manager
                    .getRunningAppProcesses();
            if (processList != null) {
                for (ActivityManager.RunningAppProcessInfo aProcess : processList) {
                    if (aProcess.pid == android.os.Process.myPid()) {
                        return aProcess.processName;
                    }
                }
            }
        } catch (Throwable e) {
            LogUtils.log(ProcessInfo.class, e);
        }
        return null;
    }

}
