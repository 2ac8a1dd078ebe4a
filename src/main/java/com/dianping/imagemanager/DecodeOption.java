package com.dianping.imagemanager;

/**
 * How a view's image is decoded: DISABLE_MEMORY_CACHE neither reads nor fills the memory cache,
 * FORCE_ARGB_8888 keeps full colour for images without alpha (RGB_565 otherwise).
 */
public enum DecodeOption {
    DEFAULT, DISABLE_MEMORY_CACHE, FORCE_ARGB_8888
}
