package com.meituan.android.common.rootdetection;

import android.os.Build;

import java.io.File;
import java.lang.reflect.Method;

/**
 * The root and malware check (a native library in the shipped SDK): su binaries on the usual
 * paths or a test-keys build mean root; a hooking framework loaded in the process means malware. The results
 * go to RootDetectionProcessor's setters.
 */
class RootDetectionJni {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su",
            "/system/bin/.ext/.su", "/system/usr/we-need-root/su-backup", "/system/xbin/mu", "/su/bin/su", "/data/local/su",
            "/data/local/bin/su", "/data/local/xbin/su"};
    private static final String[] HOOK_CLASSES = {"de.robv.android.xposed.XposedBridge", "com.saurik.substrate.MS",
            "com.elderdrivers.riru.edxp.config.EdXpConfig"};

    static void startRootDetection() throws Exception {
        boolean root = Build.TAGS != null && Build.TAGS.contains("test-keys");
        for (String path : SU_PATHS) {
            root |= new File(path).exists();
        }
        boolean malware = false;
        for (String name : HOOK_CLASSES) {
            try {
                Class.forName(name, false, ClassLoader.getSystemClassLoader());
                malware = true;
            } catch (Throwable ignored) {
                // not loaded
            }
        }
        set("setIsRoot", root ? 1 : 0);
        set("setHasMalWare", malware ? 1 : 0);
    }

    private static void set(String setter, int value) throws Exception {
        Method method = RootDetectionProcessor.class.getDeclaredMethod(setter, int.class);
        method.setAccessible(true);
        method.invoke(null, value);
    }
}
