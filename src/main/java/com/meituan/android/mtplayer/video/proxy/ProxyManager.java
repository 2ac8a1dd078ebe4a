/*
 * Holds one shared proxy server, created on first need. It hands out handlers that are built
 * either from a config and cache key or around a given source. Each public method locks the
 * manager instance, and the server field also gets a double check on the class lock. peekServer
 * returns the server without starting it.
 */
package com.meituan.android.mtplayer.video.proxy;

import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * 代理server的管理类
 * 调用createProxy方法时会启动server
 */
public final class ProxyManager {

    private static volatile ProxyServer server;

    /**
     * The holder class defers building the manager until getInstance first runs.
     */
    private static class InstanceHolder {
        private static final ProxyManager instance = new ProxyManager();
    }

    public static synchronized ProxyManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 启动server
     */
    private synchronized ProxyServer ensureServer() {
        if (server == null) {
            synchronized (ProxyManager.class) {
                if (server == null) {
                    server = new ProxyServer();
                }
            }
        }
        return server;
    }

    public synchronized ProxyHandler createProxy(@NonNull String originUrl, @NonNull ProxyConfig config, @NonNull String cacheKey) {
        ProxyServer server = ensureServer();
        if (server != null) {
            return server.createProxy(originUrl, config, cacheKey, null);
        }
        return null;
    }

    public synchronized ProxyHandler createProxy(@NonNull String originUrl, @NonNull ProxySource source) {
        ProxyServer server = ensureServer();
        if (server != null) {
            // This mirrors the other overload, passing a null config and cache key and supplying
            // the source instead.
            return server.createProxy(originUrl, null, null, source);
        }
        return null;
    }

    /**
     * 取消http代理拉流请求
     */
    public synchronized void cancelProxy(@NonNull String originUrl) {
        // A null or empty url returns early without starting the server; otherwise the server is
        // started if needed before it cancels.
        if (!TextUtils.isEmpty(originUrl)) {
            ProxyServer server = ensureServer();
            server.cancelProxy(originUrl);
        }
    }

    synchronized ProxyServer peekServer() {
        return server;
    }

}
