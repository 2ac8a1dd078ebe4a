package com.calmeren.mtzp.init;

import android.app.Application;
import android.content.Context;

public class ZPApplication extends Application {
    private static ZPApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LocateInitializer.init(this);
    }

    public static ZPApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }
}
