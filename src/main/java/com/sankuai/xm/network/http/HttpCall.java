package com.sankuai.xm.network.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * One HTTP exchange of an HttpEngine: set method, headers and body, then getResponseCode sends it.
 */
public abstract class HttpCall {
    public abstract void setMethod(String method) throws IOException;

    public abstract void addHeader(String key, String value);

    public abstract Map<String, List<String>> getRequestHeaders();

    public abstract void setConnectTimeout(int timeout);

    public abstract void setReadTimeout(int timeout);

    public abstract void setDoOutput(boolean doOutput);

    public abstract void setBody(RequestBody body);

    public abstract int getResponseCode() throws IOException;

    public abstract long getContentLength();

    public abstract String getHeader(String name);

    public abstract InputStream getInputStream() throws IOException;

    public abstract Object getError();

    public abstract void disconnect();
}
