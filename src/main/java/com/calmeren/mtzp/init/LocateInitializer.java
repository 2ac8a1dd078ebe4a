/*
 * Keeps one locate manager, built over a GPS provider once init has given the locate SDK its
 * context and SDK info, and hands it out to any caller.
 */
package com.calmeren.mtzp.init;

import android.content.Context;

import com.meituan.android.common.locate.BaseLocateManager;
import com.meituan.android.common.locate.LocateManager;
import com.meituan.android.common.locate.provider.ContextProvider;
import com.meituan.android.common.locate.provider.GpsProvider;
import com.meituan.android.common.locate.provider.SdkInfo;

/**
 * Sets up the locate SDK at launch; getLocator() is null until init has run.
 */
public class LocateInitializer {
    /**
     * Volatile, so a manager set by init on one thread is seen by getLocator on another.
     */
    private static volatile LocateManager locator;

    public static void init(Context context) {
        // The context and SDK info are set up before the manager is built.
        ContextProvider.init(context);
        SdkInfo.init(context);
        locator = new BaseLocateManager(new GpsProvider(context.getApplicationContext()));
    }

    public static LocateManager getLocator() {
        return locator;
    }
}
