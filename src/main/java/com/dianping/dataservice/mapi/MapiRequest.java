package com.dianping.dataservice.mapi;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.Request;

import java.io.InputStream;
import java.util.List;

/**
 * An API request: where, how and with what cache use it is sent.
 */
public interface MapiRequest extends Request {
    String method();

    List<NameValuePair> headers();

    InputStream input();

    /**
     * Milliseconds; 0 for the default.
     */
    int timeout();

    CacheType cacheType();

    void addHeaders(List<? extends NameValuePair> headers);
}
