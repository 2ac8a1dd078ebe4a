package com.dianping.dataservice;

/**
 * Hears how a request ended; called on the main thread.
 */
public interface RequestHandler<T extends Request, R extends Response> {
    void onRequestFinish(T request, R response);

    void onRequestFailed(T request, R response);
}
