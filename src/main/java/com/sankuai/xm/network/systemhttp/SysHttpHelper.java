/*
 * Opens each call as an HttpConnection on the given url and turns the IOException its constructor
 * may throw into an IllegalArgumentException that keeps both the url and the cause.
 */
package com.sankuai.xm.network.systemhttp;

import com.sankuai.xm.network.http.HttpCall;
import com.sankuai.xm.network.http.HttpConnection;
import com.sankuai.xm.network.http.HttpEngine;

import java.io.IOException;

/**
 * The system HTTP engine (HttpURLConnection).
 */
public class SysHttpHelper implements HttpEngine {
    @Override
    public HttpCall newCall(String url) {
        try {
            return new HttpConnection(url);
        } catch (IOException e) {
            throw new IllegalArgumentException("can not open " + url, e);
        }
    }
}
