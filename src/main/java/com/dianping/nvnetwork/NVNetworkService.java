package com.dianping.nvnetwork;

import rx.Observable;

public interface NVNetworkService {
    /**
     * Runs when subscribed and emits the response, whatever its status.
     */
    Observable<Response2> exec(Request request);

    /**
     * Runs in the background; the handler hears success (2xx) or failure on the main thread.
     */
    void exec(Request request, RequestHandler handler);

    /**
     * Runs on the calling thread, which must not be the main thread.
     */
    Response2 execSync(Request request);

    /**
     * Drops the handler of a request started with exec(request, handler).
     */
    void abort(Request request);
}
