package com.dianping.dataservice.mapi;

import com.dianping.dataservice.RequestHandler;

public interface MApiService {
    /**
     * Sends the request in the background; the handler hears the end on the main thread.
     */
    void exec(MapiRequest request, RequestHandler handler);

    /**
     * Sends the request on the calling thread, which must not be the main thread.
     */
    MApiResponse execSync(MapiRequest request);

    /**
     * Stops reporting to the handler of a running request.
     */
    void abort(MapiRequest request, RequestHandler handler, boolean mayInterruptIfRunning);
}
