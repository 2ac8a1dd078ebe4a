package com.dianping.picasso;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * What the runtime knows of the app it runs in.
 */
public class PicassoEnvironment {
    public static Context globalContext;
    private static PicassoEnvironment instance;

    /** 0 for the main app; monitors map it to their own app numbers. */
    public int appID;
    /** A debuggable build: the runtime warns about page mistakes it would let pass otherwise. */
    public boolean isDebug;

    public static synchronized PicassoEnvironment getPicassoEnvironment(Context context) {
        if (instance == null) {
            instance = new PicassoEnvironment();
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance.isDebug = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            if (globalContext == null) {
                globalContext = app;
            }
        }
        return instance;
    }
}
