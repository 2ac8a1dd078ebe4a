package com.sankuai.xm.network;

import android.text.TextUtils;

import com.sankuai.xm.base.util.IdUtils;
import com.sankuai.xm.network.httpurlconnection.HttpRequestMonitor;
import com.sankuai.xm.network.httpurlconnection.RequestCallback;
import com.sankuai.xm.network.httpurlconnection.retry.RetryPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A request of the SDK HTTP scheduler. Method codes: 0 GET, 1 POST, 2 PUT, 3 DELETE; without a
 * method set, a request with a body is a POST and one without is a GET. Requests merged into this
 * one (same merge key) get its result too.
 */
public class HttpRequest {
    private static final AtomicLong SEQ = new AtomicLong();

    private final long requestId = SEQ.incrementAndGet();
    private final String traceId = String.valueOf(IdUtils.nextId());
    private String url;
    private int method = -1;
    private final Map<String, String> headers = new HashMap<>();
    private String body;
    private final Map<String, Object> params = new HashMap<>();
    private int priority;
    private long delay;
    private int executeMode;
    private String mergeKey;
    private long mergeDelay;
    private volatile boolean executing;
    private boolean retry;
    private boolean asynchronous = true;
    private long enqueueTime;
    private long unRequestTime;
    private int readTimeout;
    private int connectTimeout;
    private boolean followRedirects;
    private RetryPolicy retryPolicy;
    private RequestCallback requestCallback;
    private HttpRequestMonitor monitor;
    private final List<HttpRequest> mergedRequests = new ArrayList<>();

    public long getRequestId() {
        return requestId;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMethod() {
        if (method >= 0) {
            return method;
        }
        return TextUtils.isEmpty(getBody()) ? 0 : 1;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Adds a body parameter; the request sees the whole set through setParams.
     */
    protected void putParam(String key, Object value) {
        params.put(key, value);
        setParams(params);
    }

    public HttpRequest setParams(Map<String, Object> params) {
        if (params != this.params) {
            this.params.clear();
            if (params != null) {
                this.params.putAll(params);
            }
        }
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setExecuteMode(int executeMode) {
        this.executeMode = executeMode;
    }

    public String getMergeKey() {
        return mergeKey;
    }

    /**
     * A request with a merge key waits mergeDelay ms; requests with the same key posted meanwhile
     * ride along with it.
     */
    public void setMergeKey(String mergeKey, long mergeDelay) {
        this.mergeKey = mergeKey;
        this.mergeDelay = mergeDelay;
    }

    public boolean isMergeRequest() {
        return !TextUtils.isEmpty(mergeKey);
    }

    public long getMergeDelay() {
        return mergeDelay;
    }

    public synchronized void addMergedRequest(HttpRequest request) {
        if (request != null && request != this) {
            mergedRequests.add(request);
        }
    }

    private synchronized List<HttpRequest> takeMerged() {
        List<HttpRequest> list = new ArrayList<>(mergedRequests);
        mergedRequests.clear();
        return list;
    }

    public boolean isExecuting() {
        return executing;
    }

    public void setExecuting(boolean executing) {
        this.executing = executing;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public boolean isAsynchronous() {
        return asynchronous;
    }

    public void setAsynchronous(boolean asynchronous) {
        this.asynchronous = asynchronous;
    }

    public long getEnqueueTime() {
        return enqueueTime;
    }

    public void setEnqueueTime(long enqueueTime) {
        this.enqueueTime = enqueueTime;
    }

    public void setUnRequestTime(long unRequestTime) {
        this.unRequestTime = unRequestTime;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public boolean isFollowRedirects() {
        return followRedirects;
    }

    protected RetryPolicy obtainRetryPolicy() {
        if (retryPolicy == null) {
            retryPolicy = new RetryPolicy();
        }
        return retryPolicy;
    }

    protected void applyRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public RetryPolicy getRetryPolicy() {
        return obtainRetryPolicy();
    }

    public void setRequestCallback(RequestCallback requestCallback) {
        this.requestCallback = requestCallback;
    }

    public HttpRequestMonitor getMonitor() {
        return monitor;
    }

    public void setMonitor(HttpRequestMonitor monitor) {
        this.monitor = monitor;
    }

    public void onStart() {
        if (monitor != null) {
            monitor.start();
            monitor.onRequest(this);
        }
        if (requestCallback != null) {
            requestCallback.onStart();
        }
    }

    public void onSuccess(HttpResult result) {
        if (monitor != null) {
            monitor.stop();
            monitor.onResponse(result);
        }
        if (requestCallback != null) {
            requestCallback.onSuccess(result);
        }
        for (HttpRequest merged : takeMerged()) {
            merged.onSuccess(result);
        }
    }

    public void onFailure(RequestError error) {
        if (monitor != null) {
            monitor.stop();
        }
        if (requestCallback != null) {
            requestCallback.onFailure(error.getCode(), error.getMessage());
        }
        for (HttpRequest merged : takeMerged()) {
            merged.onFailure(error);
        }
    }

    /**
     * An error of one attempt; it fails the request unless the scheduler has queued a retry.
     */
    public void onError(int errorCode, String message, int statusCode, int networkType) {
        if (getRetryPolicy().takePendingRetry()) {
            return;
        }
        onFailure(new RequestError(errorCode, message));
    }

    @Override
    public String toString() {
        return "HttpRequest{id=" + requestId + ", url=" + url + ", method=" + getMethod() + ", priority=" + priority + "}";
    }

    public static class RequestError {
        private final int code;
        private final String message;

        public RequestError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
