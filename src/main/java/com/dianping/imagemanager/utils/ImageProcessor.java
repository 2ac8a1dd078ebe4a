package com.dianping.imagemanager.utils;

import android.graphics.Bitmap;

/**
 * Turns a decoded bitmap into the one to show (runs off the main thread).
 */
public interface ImageProcessor {
    Bitmap process(Bitmap source);
}
