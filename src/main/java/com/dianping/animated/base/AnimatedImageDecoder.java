package com.dianping.animated.base;

import android.graphics.Bitmap;

/**
 * A frame-by-frame decoder of an animated image. read loads the data (0 on success); advance
 * moves to the next frame, getNextFrame renders it, getNextDelay is how long it stays (ms).
 */
public interface AnimatedImageDecoder {
    int getWidth();

    int getHeight();

    int getStatus();

    void advance();

    int getNextDelay();

    int getFrameCount();

    void resetFrameIndex();

    Bitmap getNextFrame();

    void clear();

    int read(byte[] data);

    /**
     * Frees what the decoder holds; it can read again afterwards.
     */
    default void release() {
        clear();
    }
}
