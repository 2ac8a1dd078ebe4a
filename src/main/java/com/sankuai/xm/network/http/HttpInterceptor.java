package com.sankuai.xm.network.http;

public interface HttpInterceptor {
    HttpResponse intercept(InterceptorChain chain);

    interface InterceptorChain {
        HttpResponse proceed(HttpRequest request);
    }
}
