/*
 * Runs one request synchronously by passing it through an interceptor list. execute first fills
 * any missing timeouts from the client defaults. It then builds the list, with each client
 * Interceptor2 wrapped in registration order and a connection interceptor appended last, and
 * starts an InterceptorChain at index 0.
 */
package com.sankuai.xm.network.net.http;

import com.sankuai.xm.network.NetworkLogger;
import com.sankuai.xm.network.net.NetResponse;
import com.sankuai.xm.network.net.NetworkCall;
import com.sankuai.xm.network.net.NetworkClient;
import com.sankuai.xm.network.net.NetworkResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用httpurlconnection进行网络请求的实现
 */

public class HttpCall implements NetworkCall {

    private NetworkClient mConfig;
    private NetResponse mRequest;

    public HttpCall(NetworkClient config, NetResponse request) {
        this.mConfig = config;
        this.mRequest = request;
    }

    @Override
    public NetworkResponse execute() throws Exception {
        NetworkLogger.log("HttpCall::executeSync " + mRequest.getUrl());
        // Zero or below means unset; the request object itself is mutated, so it keeps the client
        // defaults afterwards.
        if (mRequest.getReadTimeout() <= 0) {
            mRequest.setReadTimeout(mConfig.getReadTimeout());
        }
        if (mRequest.getConnectTimeout() <= 0) {
            mRequest.setConnectTimeout(mConfig.getConnectTimeout());
        }
        List<Interceptor> interceptors = buildInterceptors();
        InterceptorChain chain = new InterceptorChain(interceptors, mConfig, this,
                mRequest, 0);
        return chain.proceed(mRequest);
    }

    @Override
    public boolean isCanceled() {
        // Cancellation is not supported; this always answers false.
        return false;
    }

    /**
     * Order matters: client interceptors come first in their registered order, and the connection
     * interceptor, which issues the actual HTTP call, is always last.
     */
    public List<Interceptor> buildInterceptors() {

        List<Interceptor> interceptors = new ArrayList<>();

        for (NetworkClient.Interceptor2 interceptor : mConfig.getInterceptors()) {
            interceptors.add(new HttpInterceptor(interceptor));
        }

        interceptors.add(new HttpConnectionInterceptor());

        return interceptors;
    }

    public static class HttpInterceptor implements Interceptor {

        private NetworkClient.Interceptor2 mInterceptor;

        public HttpInterceptor(NetworkClient.Interceptor2 interceptor) {
            this.mInterceptor = interceptor;
        }

        @Override
        public NetworkResponse intercept(InterceptorChain chain) throws Exception {

            NetResponse origin = chain.request();
            NetResponse newReq = mInterceptor.transformRequest(origin);
            NetworkResponse response = chain.proceed(newReq);
            return mInterceptor.transformResponse(newReq, response);
        }
    }
}
