package com.meituan.android.mtplayer.video.proxy;

/** The video's bytes could not be had, from the origin or from the cache. */
public class ProxyCacheException extends Exception {

    public ProxyCacheException(String message) {
        super(message);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
