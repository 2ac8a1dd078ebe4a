/*
 * Runs a loopback HTTP server that hands each player request to the handler registered under its
 * decoded path. createProxy registers a handler under the origin url, and getProxyUrl builds the
 * local url whose path encodes that key. serve looks the decoded path back up in the shared
 * concurrent map, and cancelProxy removes and releases the handler. A daemon thread accepts
 * sockets while pool threads serve them, one request per connection.
 */
package com.meituan.android.mtplayer.video.proxy;

import com.meituan.android.mtplayer.video.utils.VideoLog;
import com.sankuai.android.jarvis.JarvisExecutors;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * The local HTTP server the player reads videos from: http://127.0.0.1:&lt;port&gt;/&lt;encoded origin
 * url&gt; is answered by the proxy registered for that origin url; each connection is served on a
 * pool thread and closed after its response.
 */
class ProxyServer {
    private final ServerSocket serverSocket;
    private final Map<String, ProxyHandler> handlers = new ConcurrentHashMap<>();
    private final ExecutorService pool = JarvisExecutors.newCachedThreadPool("mtplayer_video-proxy");

    ProxyServer() {
        try {
            // Port 0 lets the system pick a free port, which getProxyUrl reads back. The backlog
            // is 8, and binding to loopback means only this device can connect.
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("video proxy can't listen", e);
        }
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop runs until the server socket is closed; a failed accept is logged and
                // the loop carries on.
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                    } catch (IOException e) {
                        VideoLog.log("Proxy", "accept failed: " + e);
                    }
                }
            }
        }, "mtplayer_video-proxy-accept");
        // Daemon, so the accept loop doesn't keep the process alive on its own.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** A proxy for the origin url over the given source, or else over a cached HTTP source. */
    ProxyHandler createProxy(String originUrl, ProxyConfig config, String cacheKey, ProxySource source) {
        ProxyHandler handler = new HttpProxyTask(originUrl,
                source != null ? source : new HttpCacheSource(originUrl, config, cacheKey));
        ProxyHandler old = handlers.put(originUrl, handler);
        // Only the newest handler per origin url stays registered, and the one it replaces is
        // released.
        if (old != null && old != handler) {
            old.release();
        }
        return handler;
    }

    void cancelProxy(String originUrl) {
        ProxyHandler handler = handlers.remove(originUrl);
        if (handler != null) {
            handler.release();
        }
    }

    /** The local url of the proxy registered under url (or originUrl when url is null). */
    String getProxyUrl(String url, String originUrl) {
        try {
            // The path is the URL-encoded key, which ProxyRequest decodes back, so serve finds the
            // handler only when the url passed here equals an originUrl given to createProxy.
            return String.format(Locale.US, "http://127.0.0.1:%d/%s", serverSocket.getLocalPort(),
                    URLEncoder.encode(url != null ? url : originUrl, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(Socket socket) {
        try {
            ProxyRequest request = ProxyRequest.read(socket.getInputStream());
            ProxyHandler handler = handlers.get(request.uri);
            // A path with no registered handler gets an empty 404.
            if (handler == null) {
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 404 NOT FOUND\nContent-Length: 0\n\n".getBytes("UTF-8"));
                out.flush();
            } else {
                handler.processRequest(request, socket);
            }
        } catch (IOException | ProxyException | ProxyCacheException e) {
            VideoLog.log("Proxy", "request failed: " + e);
        } finally {
            try {
                // Closing in finally ends every connection after one response, whether it
                // succeeded or not.
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
