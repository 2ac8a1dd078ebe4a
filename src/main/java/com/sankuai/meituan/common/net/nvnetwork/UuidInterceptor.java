/*
 * Makes sure each request URL carries a uuid query parameter, appending one from the provider when
 * the URL has none, then passes the request on.
 */
package com.sankuai.meituan.common.net.nvnetwork;

import android.text.TextUtils;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response2;
import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.android.base.common.util.net.UuidProvider;
import com.sankuai.meituan.retrofit2.HttpUrl;

import rx.Observable;

public class UuidInterceptor implements RxInterceptor {

    private final UuidProvider uuidProvider;

    public UuidInterceptor(UuidProvider provider) {
        uuidProvider = provider;
    }

    @Override
    public Observable<Response2> intercept(RxInterceptor.Chain chain) {
        Request request = chain.request();
        HttpUrl origin = HttpUrl.parse(request.url());
        String uuidInUrl = origin.queryParameter("uuid");
        // A uuid name counts even with an empty value, so a URL ending "?uuid=" is left as is;
        // only a URL without the name gets one appended.
        boolean hasUuid = origin.queryParameterNames().contains("uuid") || !TextUtils.isEmpty(uuidInUrl);
        if (!hasUuid) {
            HttpUrl newUrl = origin.newBuilder().addQueryParameter("uuid", uuidProvider.getUuid()).build();
            request = request.newBuilder().url(newUrl.toString()).build();
        }
        return chain.proceed(request);
    }
}
