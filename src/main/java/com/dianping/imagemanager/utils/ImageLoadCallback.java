/*
 * Callbacks for one image load: a start, then either success with a bitmap or failure.
 */
package com.dianping.imagemanager.utils;

import android.graphics.Bitmap;

public interface ImageLoadCallback {
    void onImageLoadStart();

    void onImageLoadSuccess(Bitmap bitmap);

    void onImageLoadFailed();
}
