package com.meituan.android.mtplayer.video.proxy;

import java.io.File;

/** Where the proxy keeps the videos it has fetched. */
public class ProxyConfig {
    final File cacheDir;

    public ProxyConfig(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /** Whether the video kept under this cache key has been fetched whole. */
    public boolean isCached(String cacheKey) {
        return cacheDir != null && new File(cacheDir, HttpCacheSource.digest(cacheKey)).isFile();
    }
}
