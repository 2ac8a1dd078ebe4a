/*
 * Process-wide entry point for crash reporting. getInstance lazily creates one shared instance
 * under a class lock. init stores the application context and config, then starts the thread pool,
 * creates the ReportInfo handler, initialises CrashManager when sync is enabled, and initialises
 * ComponentManager. getConfig supplies a fallback before init, and reportCrash forwards straight
 * to CrashManager.
 */
package com.meituan.crashreporter;

import android.content.Context;

import com.meituan.crashreporter.crash.CrashManager;
import com.meituan.crashreporter.interceptor.CrashInterceptor;
import com.meituan.crashreporter.thread.ThreadPoolManager;

public class CrashReporter {

    public static boolean debug;


    private Context appContext;

    /**
     * Static, so getHandler returns null until init has run.
     */
    private static ReportInfo handler;

    private CrashInterceptor interceptor;

    private static CrashReporter instance;

    private CrashReporterConfig config;

    public CrashReporter init(Context context, CrashReporterConfig config) {
        // appContext doubles as the initialised flag: only the first init call acts, and later
        // calls ignore their arguments.
        if (appContext == null) {
            ThreadPoolManager.getInstance().init();
            appContext = context.getApplicationContext();
            this.config = config;
            handler = new ReportInfo(appContext, this.config);
            // CrashManager receives the context as passed in, not the application context.
            if (config.isSyncEnabled()) {
                CrashManager.getInstance().init(context);
            }
            ComponentManager.getInstance().init();
        }
        return this;
    }

    public Context getContext() {
        return appContext;
    }

    public CrashInterceptor getInterceptor() {
        return interceptor;
    }

    public CrashReporterConfig getConfig() {
        // Before init, an anonymous config with an empty app key and app id is created and cached;
        // a later init still replaces it.
        if (config == null) {
            config = new CrashReporterConfig() {
                @Override
                public String getAppKey() {
                    return "";
                }

                @Override
                public String getAppId() {
                    return "";
                }
            };
        }
        return config;
    }

    public static ReportInfo getHandler() {
        return handler;
    }



    public static CrashReporter getInstance() {
        if (instance == null) {
            synchronized (CrashReporter.class) {
                if (instance == null) {
                    instance = new CrashReporter();
                }
            }
        }
        return instance;
    }

    public static void reportCrash(Throwable throwable, int priority, String message, boolean sync) {
        CrashManager.getInstance().reportException(throwable, priority, message, sync);
    }

}
