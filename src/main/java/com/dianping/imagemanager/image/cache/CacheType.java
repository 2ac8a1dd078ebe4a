package com.dianping.imagemanager.image.cache;

/**
 * What a memory cache entry holds: a decoded image, or the first frame of an animated one.
 */
public enum CacheType {
    DEFAULT, ANIMATED_FIRST_FRAME
}
