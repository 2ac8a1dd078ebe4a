package com.sankuai.meituan.common.net.nvnetwork;

import android.content.Context;

import com.dianping.nvnetwork.Response2;
import com.dianping.nvnetwork.RxInterceptor;
import com.sankuai.meituan.common.net.okhttp.CheckInterceptor;

import java.io.IOException;

import rx.Observable;

/**
 * The NV service's CheckInterceptor: with no connected network the request is answered at once
 * with status -1 and the error, and goes no further.
 */
public class NvCheckInterceptor implements RxInterceptor {
    private final Context context;

    public NvCheckInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Response2> intercept(RxInterceptor.Chain chain) {
        if (!CheckInterceptor.isNetworkConnected(context)) {
            return Observable.just(new Response2.Builder().statusCode(-1)
                    .error(new IOException("network unavailable: " + chain.request().url())).build());
        }
        return chain.proceed(chain.request());
    }
}
