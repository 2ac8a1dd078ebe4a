/*
 * Wraps one HttpURLConnection for a download. Headers are added before execute connects, and the
 * Response reads the status code at once and gives headers and body from the same connection.
 * Automatic redirects are turned off, so a 3xx reaches the caller through isRedirect.
 */
package com.dianping.starman.action;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * One HTTP GET over a connection; redirects are left to the caller.
 */
public class DownloadRequest {
    private final HttpURLConnection connection;

    public DownloadRequest(HttpURLConnection connection) {
        this.connection = connection;
        connection.setInstanceFollowRedirects(false);
    }

    public void addHeader(String name, String value) {
        connection.addRequestProperty(name, value);
    }

    /**
     * addRequestProperty keeps earlier values, so each entry becomes its own value of the header.
     */
    public void addHeaders(String name, List<String> values) {
        for (String value : values) {
            connection.addRequestProperty(name, value);
        }
    }

    public Response execute() throws IOException {
        connection.connect();
        return new Response(connection);
    }

    public void disconnect() {
        connection.disconnect();
    }

    public static class Response {
        private final HttpURLConnection connection;
        private final int code;

        Response(HttpURLConnection connection) throws IOException {
            this.connection = connection;
            this.code = connection.getResponseCode();
        }

        public boolean isSuccessful() {
            // 206 is left out so callers can tell a full body from a resumed range through
            // isPartialContent; a 200 or 204 counts here, and 206 does not.
            return code >= 200 && code < 300 && code != HttpURLConnection.HTTP_PARTIAL;
        }

        public boolean isPartialContent() {
            return code == HttpURLConnection.HTTP_PARTIAL;
        }

        public boolean isRedirect() {
            return code >= 300 && code < 400;
        }

        public Map<String, List<String>> getHeaders() {
            return connection.getHeaderFields();
        }

        public InputStream getInputStream() throws IOException {
            return connection.getInputStream();
        }

        @Override
        public String toString() {
            return code + " " + connection.getURL();
        }
    }
}
