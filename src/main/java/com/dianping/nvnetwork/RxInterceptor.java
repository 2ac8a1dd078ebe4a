package com.dianping.nvnetwork;

import rx.Observable;

/**
 * A link of the request chain: it may change the request, answer it itself, or hand it on with
 * {@link Chain#proceed}.
 */
public interface RxInterceptor {
    Observable<Response2> intercept(Chain chain);

    interface Chain {
        Request request();

        Observable<Response2> proceed(Request request);
    }
}
