/*
 * Keeps shared image-loading state in one lazily created instance; getInstance returns it, and
 * init must run with a context before the cache helper, content resolver and dispatcher are set.
 * init resolves the application context, builds those objects from it and then raises the ready
 * flags.
 */
package com.dianping.imagemanager.base;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;

import com.dianping.imagemanager.utils.CacheHelper;
import com.dianping.imagemanager.utils.ClassLogger;

public class ImageRuntime {

    /**
     * Set once, when the class is loaded.
     */
    public static final long startTime = System.currentTimeMillis();
    public static boolean debugLogEnabled = false;
    public static boolean sInitialized = false;
    public Context appContext;
    public ContentResolver contentResolver;
    public CacheHelper cacheHelper;
    public ImageDispatcher dispatcher;
    public ImageRequestQueue requestQueue;
    public boolean initialized = false;

    private ImageRuntime() {

    }

    public static ImageRuntime getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(Context context) {
        // Only the first call with a non-null context does work; later calls keep the existing
        // state.
        if (appContext == null && context != null) {
            if (context instanceof Application) {
                appContext = context;
            } else {
                appContext = context.getApplicationContext();
            }
            if (appContext == null) {
                ClassLogger.error(ImageRuntime.class,
                        "applicationContext == null after ensureInit() called, context=" + context
                                + " context.getApplicationContext=" + context.getApplicationContext());
                // Returns before any flag is set, so a later init call can try again.
                return;
            }
            cacheHelper = new CacheHelper(appContext);
            contentResolver = appContext.getContentResolver();
            dispatcher = new ImageDispatcher();
            sInitialized = initialized = true;
        }
    }

    /**
     * The instance is created only when getInstance first runs, and class initialization creates
     * it once.
     */
    private static class InstanceHolder {
        static final ImageRuntime INSTANCE = new ImageRuntime();
    }
}
