/*
 * Base for per-request monitors: subclasses get onRequest and onResponse callbacks, and start and
 * stop measure elapsed milliseconds into duration.
 */
package com.sankuai.xm.network.httpurlconnection;

import com.sankuai.xm.base.util.StringUtils;
import com.sankuai.xm.network.HttpRequest;
import com.sankuai.xm.network.HttpResult;

public abstract class HttpRequestMonitor {
    public long duration = 0L;
    private long startTime = 0L;
    protected String url = "";

    public HttpRequestMonitor() {
    }

    public abstract void onRequest(HttpRequest request);

    public abstract void onResponse(HttpResult result);

    public void start() {
        this.startTime = System.currentTimeMillis();
    }

    public void stop() {
        // Calling stop before start leaves duration at 0.
        if (this.startTime != 0L) {
            this.duration = System.currentTimeMillis() - this.startTime;
        }

    }

    public void setUrl(String url) {
        // An empty URL is ignored and the previous value is kept.
        if (!StringUtils.isEmpty(url)) {
            this.url = url;
        }

    }
}
