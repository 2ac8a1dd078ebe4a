package com.dianping.imagemanager;

/**
 * Per-load settings: how long the downloaded file stays good in the disk cache, and whether only
 * the caches may be used.
 */
public class ImageLoadOption {
    public ImageManagerConstants.CacheDuration cacheDuration = ImageManagerConstants.CacheDuration.FOREVER;
    public boolean cacheOnly;
}
