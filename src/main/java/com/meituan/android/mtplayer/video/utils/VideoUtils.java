/*
 * Keeps one helper for the whole process and answers network queries through the application
 * context.
 */
package com.meituan.android.mtplayer.video.utils;

import android.content.Context;

/**
 * Player helpers bound to the application context.
 */
public class VideoUtils {
    private static volatile VideoUtils instance;

    private final Context context;

    private VideoUtils(Context context) {
        // Storing the application context means an activity passed to the first getInstance isn't
        // kept alive.
        this.context = context.getApplicationContext();
    }

    public static VideoUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (VideoUtils.class) {
                if (instance == null) {
                    // Later calls return this instance and ignore their context.
                    instance = new VideoUtils(context);
                }
            }
        }
        return instance;
    }

    public NetworkUtils.NetworkType getNetworkType() {
        return NetworkUtils.getNetworkType(context);
    }
}
