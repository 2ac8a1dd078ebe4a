package com.calmeren.mtzp.init;

import android.app.Application;
import android.content.Context;

import com.dianping.imagemanager.utils.ImageManagerInitializer;
import com.dianping.picasso.PicassoManager;
import com.meituan.crashreporter.CrashReporter;
import com.meituan.crashreporter.CrashReporterConfig;
import com.meituan.metrics.MetricsApp;
import com.meituan.metrics.MetricsConfig;

public class ZPApplication extends Application {
    private static ZPApplication instance;

    /** Live job-seeker home screens (Picasso boxes). */
    public static int picassoBoxCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CrashReporter.getInstance().init(this, new CrashReporterConfig() {
            @Override
            public String getAppKey() {
                return "mtzp";
            }

            @Override
            public String getAppId() {
                return getPackageName();
            }
        });
        LocateInitializer.init(this);
        // image, video and cache services (ImageRuntime, ImageEnvironment, VideoManager, CacheManager)
        new ImageManagerInitializer(this).init();
        // dynamic page runtime (JS engine host, view wrappers, common bridge modules)
        PicassoManager.init(this);
        MetricsApp.getInstance().init(this, new MetricsConfig());
    }

    public static ZPApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context c() {
        return instance;
    }
}
