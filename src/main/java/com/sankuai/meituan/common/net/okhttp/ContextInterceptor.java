package com.sankuai.meituan.common.net.okhttp;

import android.content.Context;

import com.meituan.android.base.BaseConfig;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Brings BaseConfig's network facts (type, subtype, operator) up to date before each request, so
 * the interceptors and reports after it see the network the request really goes over.
 */
public class ContextInterceptor implements Interceptor {
    private final Context context;

    public ContextInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        BaseConfig.initNetwork(context);
        return chain.proceed(chain.request());
    }
}
