/*
 * Holds the application context and hands it to the image runtime, image environment and video
 * manager singletons when init is called.
 */
package com.dianping.imagemanager.utils;

import android.app.Application;
import android.content.Context;

import com.dianping.imagemanager.base.ImageEnvironment;
import com.dianping.imagemanager.base.ImageRuntime;
import com.dianping.videoview.base.VideoManager;

public class ImageManagerInitializer {
    private Context context;

    public ImageManagerInitializer(Context context) {
        // Any non-Application context is replaced by its application context, so no Activity is
        // held.
        if (context instanceof Application) {
            this.context = context;
        } else {
            this.context = context.getApplicationContext();
        }
    }

    public void init() {
        ImageRuntime.getInstance().init(this.context);
        ImageEnvironment.getInstance().init(this.context);
        VideoManager.getInstance().init(this.context);
    }
}
