/*
 * Refreshes BaseConfig's network state on the calling thread every time a request passes, then
 * hands the request on unchanged.
 */
package com.sankuai.meituan.common.net.nvnetwork;

import android.content.Context;

import com.dianping.nvnetwork.Response2;
import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.android.base.BaseConfig;

import rx.Observable;

/** The NV service's ContextInterceptor: BaseConfig's network facts are refreshed per request. */
public class NvContextInterceptor implements RxInterceptor {
    private final Context context;

    public NvContextInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Response2> intercept(RxInterceptor.Chain chain) {
        // Runs before proceed, so the refresh comes ahead of every later step of this request.
        BaseConfig.initNetwork(context);
        return chain.proceed(chain.request());
    }
}
