package com.dianping.imagemanager.animated;

import android.graphics.Bitmap;

import com.dianping.animated.base.AnimatedImageDecoder;

/**
 * An animated image decoder that also gives its first frame for a still display, shared through
 * the memory cache under the cache key.
 */
public interface FrameAnimatedDecoder extends AnimatedImageDecoder {
    Bitmap getFirstFrame();

    void setCacheKey(String key);

    void release();
}
