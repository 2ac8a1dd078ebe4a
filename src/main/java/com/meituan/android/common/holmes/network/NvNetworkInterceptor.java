/*
 * Joins the nvnetwork Rx interceptor chain and passes every response emitted for a request to
 * NetworkResponseReader.report, which then hands the same response on downstream.
 */
package com.meituan.android.common.holmes.network;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response2;
import com.dianping.nvnetwork.RxInterceptor;

import rx.Observable;
import rx.functions.Func1;

public class NvNetworkInterceptor implements RxInterceptor {

    @Override
    public Observable<Response2> intercept(Chain chain) {
        // The request is held as final so the mapping function can pair each emitted response with
        // the request that produced it.
        final Request request = chain.request();
        Observable<Response2> result = chain.proceed(request);
        return result.map(new Func1<Response2, Response2>() {
            @Override
            public Response2 call(Response2 o) {
                return reportResponse(o);
            }

            public Response2 reportResponse(Response2 response) {
                return NetworkResponseReader.report(request, response);
            }
        });
    }
}
