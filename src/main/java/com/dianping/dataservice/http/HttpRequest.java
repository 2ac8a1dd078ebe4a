package com.dianping.dataservice.http;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.Request;

import java.io.InputStream;
import java.util.List;

public interface HttpRequest extends Request {
    /**
     * The HTTP method, e.g. "GET" or "POST".
     */
    String getName();

    /**
     * The body, null for none.
     */
    InputStream getContent();

    List<NameValuePair> getHeaders();

    /**
     * Milliseconds; 0 for the default.
     */
    long getTimeout();

    void addHeaders(List<NameValuePair> headers);
}
