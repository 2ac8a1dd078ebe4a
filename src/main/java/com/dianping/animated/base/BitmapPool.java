package com.dianping.animated.base;

import android.graphics.Bitmap;

/**
 * Bitmaps to reuse: get gives one of that size and config or null, put takes one back.
 */
public interface BitmapPool {
    Bitmap get(int width, int height, Bitmap.Config config);

    void put(Bitmap bitmap);
}
