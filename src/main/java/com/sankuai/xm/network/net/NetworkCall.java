package com.sankuai.xm.network.net;

/**
 * One run of a request on a network client.
 */
public interface NetworkCall {
    NetworkResponse execute() throws Exception;

    boolean isCanceled();

    /**
     * True when the client has already retried on its own, so the scheduler must not.
     */
    default boolean isRetryDisabled() {
        return false;
    }
}
