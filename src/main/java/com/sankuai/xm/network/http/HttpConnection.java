package com.sankuai.xm.network.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HttpCall over HttpURLConnection. The body is written when the response is first asked for.
 */
public class HttpConnection extends HttpCall {
    private final HttpURLConnection connection;
    private final Map<String, List<String>> requestHeaders = new HashMap<>();
    private RequestBody body;
    private boolean sent;
    private IOException error;

    public HttpConnection(String url) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
    }

    public String getUrl() {
        return connection.getURL().toString();
    }

    public void setHeader(String key, String value) {
        if (key != null && value != null) {
            connection.setRequestProperty(key, value);
            List<String> values = new ArrayList<>();
            values.add(value);
            requestHeaders.put(key, values);
        }
    }

    @Override
    public void addHeader(String key, String value) {
        setHeader(key, value);
    }

    @Override
    public Map<String, List<String>> getRequestHeaders() {
        return requestHeaders;
    }

    public void setRequestMethod(String method) throws IOException {
        connection.setRequestMethod(method);
    }

    @Override
    public void setMethod(String method) throws IOException {
        setRequestMethod(method);
    }

    @Override
    public void setConnectTimeout(int timeout) {
        connection.setConnectTimeout(timeout);
    }

    @Override
    public void setReadTimeout(int timeout) {
        connection.setReadTimeout(timeout);
    }

    @Override
    public void setDoOutput(boolean doOutput) {
        connection.setDoOutput(doOutput);
    }

    public void setChunkedStreamingMode(int chunkLength) {
        connection.setChunkedStreamingMode(chunkLength);
    }

    public void setBodyWriter(BodyWriter writer) {
        setBody(writer);
    }

    @Override
    public void setBody(RequestBody body) {
        this.body = body;
    }

    private void send() throws IOException {
        if (sent) {
            return;
        }
        sent = true;
        if (body != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            try {
                body.writeTo(out);
                out.flush();
            } finally {
                out.close();
            }
        }
    }

    @Override
    public int getResponseCode() throws IOException {
        try {
            send();
            return connection.getResponseCode();
        } catch (IOException e) {
            error = e;
            throw e;
        }
    }

    @Override
    public long getContentLength() {
        return connection.getContentLength();
    }

    @Override
    public String getHeader(String name) {
        return connection.getHeaderField(name);
    }

    public Map<String, List<String>> getResponseHeaders() {
        return connection.getHeaderFields();
    }

    /**
     * The body of a 2xx answer, else the error body (null when there is none).
     */
    @Override
    public InputStream getInputStream() throws IOException {
        int code = getResponseCode();
        if (code >= 400) {
            return connection.getErrorStream();
        }
        return connection.getInputStream();
    }

    @Override
    public Object getError() {
        return error;
    }

    @Override
    public void disconnect() {
        connection.disconnect();
    }
}
