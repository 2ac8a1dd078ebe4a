/*
 * Adds a User-Agent header, fixed at construction, to each request passing through the chain and
 * then hands the request on; with a null or empty value the request passes through unchanged.
 */
package com.sankuai.meituan.common.net.nvnetwork;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response2;
import com.dianping.nvnetwork.RxInterceptor;

import rx.Observable;

public class UserAgentInterceptor implements RxInterceptor {

    private String userAgent = null;

    public UserAgentInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Observable<Response2> intercept(RxInterceptor.Chain chain) {
        Request request = chain.request();
        if (!roboguice.util.Strings.isEmpty(userAgent)) {
            request = request.newBuilder().addHeaders("User-Agent", userAgent).build();
        }
        return chain.proceed(request);
    }
}
