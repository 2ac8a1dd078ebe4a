package com.meituan.passport.plugins;

import android.graphics.Bitmap;

/**
 * Loads an avatar image for passport screens with the app's image loader.
 */
public class ImageDownloadHook {

    public interface Callback {
        void showDefaultAvatar();

        void showAvatar(Bitmap bitmap);
    }

    /**
     * Without an image loader of the app, the default avatar is shown.
     */
    public void download(String url, Callback callback) {
        callback.showDefaultAvatar();
    }
}
