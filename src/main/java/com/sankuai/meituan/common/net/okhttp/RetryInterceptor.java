package com.sankuai.meituan.common.net.okhttp;

import com.meituan.android.base.common.util.net.UuidProvider;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * A network interceptor: okhttp runs it again on each attempt it makes of a call (its retries
 * after a failed connection and its redirects), and every attempt goes with the device uuid, as
 * UuidInterceptor does for the NV service. A uuid already in the URL, even empty, is kept.
 */
public class RetryInterceptor implements Interceptor {
    private final UuidProvider uuidProvider;

    public RetryInterceptor(UuidProvider uuidProvider) {
        this.uuidProvider = uuidProvider;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.httpUrl();
        String uuid = uuidProvider.getUuid();
        if (url.queryParameter("uuid") == null && uuid != null && !uuid.isEmpty()) {
            request = request.newBuilder().url(url.newBuilder().addQueryParameter("uuid", uuid).build()).build();
        }
        return chain.proceed(request);
    }
}
