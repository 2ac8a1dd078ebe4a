/*
 * Null check for the proxy code: checkNotNull returns its argument and throws NullPointerException
 * on null.
 */
package com.meituan.android.mtplayer.video.proxy;

final class ProxyPreconditions {

    private ProxyPreconditions() {
    }

    static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
