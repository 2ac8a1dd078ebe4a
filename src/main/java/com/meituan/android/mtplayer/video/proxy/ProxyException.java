package com.meituan.android.mtplayer.video.proxy;

/** The proxy could not serve a request (bad request, closed socket). */
public class ProxyException extends Exception {

    public ProxyException(String message) {
        super(message);
    }

    public ProxyException(String message, Throwable cause) {
        super(message, cause);
    }
}
