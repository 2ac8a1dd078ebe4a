/*
 * Holds the URL, headers, body, status code, timeouts and redirect flag of one exchange. The same
 * type serves as the outgoing request that NetworkClient interceptors and buildInterceptor
 * receive. readStream is the only member with logic beyond plain get and set.
 */
package com.sankuai.xm.network.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class NetResponse {

    private Map<String, String> headers;
    private String url;
    private String body;
    private int statusCode;
    private long connectTimeout;
    private long readTimeout;
    private boolean followRedirects;

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * A null stream sets body to null; otherwise reads to the end in 512-byte chunks and decodes
     * with the platform default charset. On IOException body keeps its previous value. The stream
     * is not closed here, so closing it is left to the caller.
     */
    public void readStream(InputStream inputStream) {
        InputStream is = inputStream;
        if (is == null) {
            this.body = null;
        } else {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(512);
            byte[] buf = new byte[512];

            try {
                int count;
                // read returns -1 at the end; a read may return fewer than 512 bytes, so only
                // count bytes are copied, e.g. 1300 bytes arrive as 512, 512 and 276.
                while((count = is.read(buf)) != -1) {
                    bos.write(buf, 0, count);
                }
                this.body = new String(bos.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

            }
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }

    public boolean isFollowRedirects() {
        return followRedirects;
    }

    public void setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }
}
