/*
 * Serves proxy requests for one source by lazily creating a single HttpResponseWriter that writes
 * each response onto the socket. release closes the source, and proxy URLs are resolved through
 * whatever ProxyServer the manager currently holds.
 */
package com.meituan.android.mtplayer.video.proxy;

import java.net.Socket;

/**
 * 本地代理实现，主要工作是向socket写入response
 */
public final class HttpProxyTask implements ProxyHandler {

    /**
     * Volatile so that a writer created under the lock in ensureWriter is visible to threads that
     * then read it in processRequest.
     */
    private volatile HttpResponseWriter responseWriter;

    private final String url;
    private final ProxySource source;

    public HttpProxyTask(String url, ProxySource source) {
        this.url = url;
        this.source = source;
    }

    private synchronized void ensureWriter() {
        responseWriter = responseWriter == null ? createWriter() : responseWriter;
    }

    private HttpResponseWriter createWriter() {
        return new HttpResponseWriter(source);
    }

    @Override
    public void processRequest(ProxyRequest request, Socket socket) throws ProxyException, ProxyCacheException {
        ensureWriter();
        responseWriter.writeResponse(request, socket);
    }

    @Override
    public void release() {
        if (source != null) {
            source.close();
        }
    }

    @Override
    public String getProxyUrl(String originUrl) {
        ProxyServer server = ProxyManager.getInstance().peekServer();
        // With no server available, the stored url is returned unchanged instead of a proxied one.
        return server != null ? server.getProxyUrl(url, originUrl) : url;
    }

}
