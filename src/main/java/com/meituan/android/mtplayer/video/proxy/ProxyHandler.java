/*
 * Contract for one proxied stream: answer a request on a socket, free its resources, and give its
 * local url.
 */
package com.meituan.android.mtplayer.video.proxy;

import java.net.Socket;

/**
 * http proxy接口
 */
public interface ProxyHandler {
    void processRequest(ProxyRequest request, Socket socket) throws ProxyException, ProxyCacheException;

    void release();

    String getProxyUrl(String originUrl);
}
