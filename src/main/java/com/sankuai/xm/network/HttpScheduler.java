package com.sankuai.xm.network;

/**
 * Runs SDK HTTP requests: executeRequest at once, postRequest by priority.
 */
public interface HttpScheduler {
    void executeRequest(HttpRequest request);

    void postRequest(HttpRequest request);
}
