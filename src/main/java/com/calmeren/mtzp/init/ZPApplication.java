package com.calmeren.mtzp.init;

import android.app.Application;
import android.content.Context;

import com.dianping.imagemanager.utils.ImageManagerInitializer;

public class ZPApplication extends Application {
    private static ZPApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // image, video and cache services (ImageRuntime, ImageEnvironment, VideoManager, CacheManager)
        new ImageManagerInitializer(this).init();
    }

    public static ZPApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }
}
