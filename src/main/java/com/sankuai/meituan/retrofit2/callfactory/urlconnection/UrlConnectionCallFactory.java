/*
 * Sends a request with HttpURLConnection and exposes the reply as a RawResponse. execute opens the
 * connection, copies the method, headers and body, and reads the status code, which makes the
 * exchange happen. Headers are copied out at once, while the body stream is left for whoever
 * consumes the ResponseBody. Closing that body disconnects the connection, and cancel can
 * disconnect it from another thread.
 */
package com.sankuai.meituan.retrofit2.callfactory.urlconnection;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends requests with the platform's HttpURLConnection.
 */
public final class UrlConnectionCallFactory implements RawCall.Factory {

    private UrlConnectionCallFactory() {
    }

    public static UrlConnectionCallFactory create() {
        return new UrlConnectionCallFactory();
    }

    @Override
    public RawCall get(final Request request) {
        return new RawCall() {
            private volatile HttpURLConnection connection;

            @Override
            public Request request() {
                return request;
            }

            @Override
            public RawResponse execute() throws IOException {
                final HttpURLConnection conn = (HttpURLConnection) new URL(request.url()).openConnection();
                // Stored before any I/O, so cancel can disconnect while the body is being written
                // or the reply is awaited.
                connection = conn;
                conn.setRequestMethod(request.method());
                // Both timeouts are 15000 ms: 15 seconds to connect and 15 seconds of silence
                // allowed between reads.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                for (Header header : request.headers()) {
                    // addRequestProperty keeps repeated names. The setRequestProperty below
                    // overrides any Content-Type set here.
                    conn.addRequestProperty(header.getName(), header.getValue());
                }
                if (request.body() != null) {
                    if (request.body().contentType() != null) {
                        conn.setRequestProperty("Content-Type", request.body().contentType());
                    }
                    // Output must be enabled before getOutputStream. The stream is closed in
                    // finally, so it is released even if writeTo throws.
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    try {
                        request.body().writeTo(out);
                    } finally {
                        out.close();
                    }
                }
                // getResponseCode sends the request if it has not gone out yet, and blocks until
                // the status line arrives.
                final int code = conn.getResponseCode();
                // For 4xx and 5xx the body comes from the error stream. The connection may return
                // null there, in which case an empty stream is used.
                InputStream stream = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                final InputStream in = stream == null ? new ByteArrayInputStream(new byte[0]) : stream;
                final List<Header> headers = new ArrayList<>();
                for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                    // getHeaderFields lists the status line under a null key, which is skipped.
                    // Each value of a repeated header becomes its own Header.
                    if (e.getKey() != null) {
                        for (String value : e.getValue()) {
                            headers.add(new Header(e.getKey(), value));
                        }
                    }
                }
                final ResponseBody body = new ResponseBody() {
                    @Override
                    public String contentType() {
                        return conn.getContentType();
                    }

                    @Override
                    public long contentLength() {
                        // -1 when the length is unknown.
                        return conn.getContentLength();
                    }

                    @Override
                    public InputStream source() {
                        return in;
                    }

                    @Override
                    public void close() {
                        // Closing the body also disconnects, so consumers must close it to release
                        // the connection.
                        super.close();
                        conn.disconnect();
                    }
                };
                return new RawResponse() {
                    @Override
                    public String url() {
                        return request.url();
                    }

                    @Override
                    public int code() {
                        return code;
                    }

                    @Override
                    public String reason() {
                        try {
                            // The reason phrase is read when asked for. An IOException gives null.
                            return conn.getResponseMessage();
                        } catch (IOException e) {
                            return null;
                        }
                    }

                    @Override
                    public List<Header> headers() {
                        return headers;
                    }

                    @Override
                    public ResponseBody body() {
                        return body;
                    }
                };
            }

            @Override
            public void cancel() {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        };
    }
}
