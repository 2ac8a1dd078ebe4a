/*
 * Lazy singleton for the collector plug-in. getVersion always returns an empty string and unload
 * only writes a debug log, so nothing is loaded or released. The context passed to getInstance is
 * not stored.
 */
package com.meituan.android.common.locate.reporter;

import android.content.Context;

import com.meituan.android.common.locate.util.LogUtils;

/**
 * The downloadable collector plug-in; none is shipped in this build, so no version is loaded.
 */
public class CollectorJarManager {
    private static volatile CollectorJarManager instance;

    public static CollectorJarManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CollectorJarManager.class) {
                if (instance == null) {
                    instance = new CollectorJarManager();
                }
            }
        }
        return instance;
    }

    /**
     * Callers get this same empty value on every call, meaning no plug-in version.
     */
    public static String getVersion() {
        return "";
    }

    public void unload(Context context) {
        LogUtils.d("CollectorJarManager unload");
    }
}
