package com.sankuai.xm.network.http;

public interface HttpInterceptor {
    HttpResponse2 intercept(InterceptorChain chain);

    interface InterceptorChain {
        HttpResponse2 proceed(HttpRequest request);
    }
}
