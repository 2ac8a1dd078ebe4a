package com.meituan.android.mtplayer.video.proxy;

import java.io.File;

/** Where the proxy keeps the videos it has fetched. */
public class ProxyConfig {
    final File cacheDir;

    public ProxyConfig(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /** Whether the video of the cache key is fully in the cache. */
    public boolean isCached(String cacheKey) {
        return HttpCacheSource.cacheFile(this, cacheKey).isFile();
    }
}
