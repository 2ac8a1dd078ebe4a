/*
 * Finds the largest pbuffer width among EGL configs on the default display and caches it as the
 * max texture size, recording whether the probe worked and its duration for StatsReporter.
 */
package com.dianping.imagemanager.utils;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class TextureSizeProbe {
    static int maxTextureSize;
    static boolean eglProbed;
    static long probeDurationMillis;

    public static int getMaxTextureSize() {
        // A cached positive value skips the EGL probe.
        if (maxTextureSize > 0) {
            return maxTextureSize;
        }

        long start = System.currentTimeMillis();
        try {
            EGL10 egl10 = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl10.eglInitialize(display, new int[2]);
            int[] configCount = new int[1];
            // The first call only counts configs; the second fills an array of that size.
            egl10.eglGetConfigs(display, null, 0, configCount);
            EGLConfig[] configs = new EGLConfig[configCount[0]];
            egl10.eglGetConfigs(display, configs, configCount[0], configCount);
            int[] value = new int[1];
            int max = 0, i;
            for (i = 0; i < configCount[0]; ++i) {
                egl10.eglGetConfigAttrib(display, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, value);
                if (max < value[0]) {
                    max = value[0];
                }
            }
            egl10.eglTerminate(display);
            eglProbed = true;
            // Results below 2048 are raised to 2048, e.g. a largest width of 0 gives 2048.
            maxTextureSize = Math.max(max, 2048);
        } catch (Throwable e) {
            eglProbed = false;
            // Any failure gives 4096 and clears eglProbed, so StatsReporter skips it.
            maxTextureSize = 4096;
            e.printStackTrace();
        }
        probeDurationMillis = System.currentTimeMillis() - start;
        return maxTextureSize;
    }
}
