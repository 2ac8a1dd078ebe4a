package com.dianping.picassoclient.network;

import rx.Observable;

/**
 * Sends a request; the stream gives its response.
 */
public interface RequestExecutor {
    Observable<HttpResponse> execute(HttpRequest request);
}
