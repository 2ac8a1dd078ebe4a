/*
 * Starts native root detection once at class load, only when MTGuard.selfExceptionCheck passes,
 * and holds isRoot and hasMalWare as ints that default to 0.
 */
package com.meituan.android.common.rootdetection;

import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;

public class RootDetectionProcessor {
    private static int isRoot = 0;
    private static int hasMalWare = 0;

    static {
        // 只有在SelfExceptionCheck通过的情况下，才会开启检测。
        if (MTGuard.selfExceptionCheck()) {
            startDetection();
        }
    }

    /**
     * Stays 0 unless the private setter is called.
     */
    public static int getHasMalWare() {
        return hasMalWare;
    }

    public static int getIsRoot() {
        return isRoot;
    }

    private static void setIsRoot(int isRoot) {
        RootDetectionProcessor.isRoot = isRoot;
    }

    private static void setHasMalWare(int hasMalWare) {
        RootDetectionProcessor.hasMalWare = hasMalWare;
    }

    /**
     * Public, so it can also be run again after class load, bypassing the self-check gate.
     */
    public static void startDetection() {
        try {
            // Any Throwable from the native call, errors included, is logged instead of thrown, so
            // class initialization still completes.
            RootDetectionJni.startRootDetection();
        } catch (Throwable e) {
            MTGuardLog.error(e);
        }
        return;
    }
}
