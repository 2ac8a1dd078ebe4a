package com.dianping.nvnetwork;

/**
 * Callback of {@link NVNetworkService#exec(Request, RequestHandler)}, called on the main thread.
 */
public interface RequestHandler {
    void onRequestFinish(Request request, Response2 response);

    void onRequestFailed(Request request, Response2 response);
}
