/*
 * Plain mutable holder for the settings of one HTTP request, read by whatever code sends it. Only
 * the url and headers appear in its text form.
 */
package com.sankuai.xm.network.http;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    private String url;
    private RequestBody body;
    /**
     * Keyed by header name, so addHeader with an existing key replaces the earlier value.
     */
    private Map<String, String> headers = new HashMap<String, String>();
    private String host;
    private int timeout;
    private int retryCount;
    private boolean gzip = false;
    /**
     * Has no setter here, so it stays true.
     */
    private boolean keepAlive = true;
    /**
     * Starts at -1 until setPriority is called.
     */
    private int priority = -1;

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBody(RequestBody body) {
        this.body = body;
    }

    public RequestBody getBody() {
        return body;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setGzip(boolean gzip) {
        this.gzip = gzip;
    }

    public boolean isGzip() {
        return gzip;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    private String headersToString() {
        String s = "";
        Map<String, String> headerMap = getHeaders();
        if (headerMap != null) {
            for (Map.Entry<String, String> item : headerMap.entrySet()) {
                // Each pair becomes "key:value " with a trailing space, so {Accept=json} gives
                // "Accept:json ". The order follows HashMap iteration and is not defined.
                s += item.getKey() + ":" + item.getValue() + " ";
            }
        }
        return s;
    }

    @Override
    public String toString() {
        String text = "";
        try {
            String headerString = headersToString();
            // For url "u" and that header this gives "Request{  url= u header= Accept:json  }".
            text = "Request{  url= " + url + " header= " + headerString + " }";
        } catch (Exception e) {
            e.printStackTrace();
            // On failure it falls back to Object's class-name-and-hash text.
            text = super.toString();
        }
        return text;
    }



}
