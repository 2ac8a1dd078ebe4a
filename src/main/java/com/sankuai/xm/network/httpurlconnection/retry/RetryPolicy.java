package com.sankuai.xm.network.httpurlconnection.retry;

/**
 * How often (maxRetryCount) and how late (retryDelay ms) a failed request is tried again.
 */
public class RetryPolicy {
    private int maxRetryCount;
    private long retryDelay;
    private int retryCount;
    private boolean pendingRetry;

    public RetryPolicy() {
        this(2, 1000L);
    }

    public RetryPolicy(int maxRetryCount, long retryDelay) {
        this.maxRetryCount = maxRetryCount;
        this.retryDelay = retryDelay;
    }

    public synchronized boolean canRetry() {
        return retryCount < maxRetryCount;
    }

    /**
     * Called when a retry is queued: counts it and returns its delay.
     */
    public synchronized long getRetryDelay() {
        retryCount++;
        pendingRetry = true;
        return retryDelay;
    }

    public synchronized boolean takePendingRetry() {
        boolean pending = pendingRetry;
        pendingRetry = false;
        return pending;
    }

    public synchronized int getRetryCount() {
        return retryCount;
    }

    public synchronized void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }
}
