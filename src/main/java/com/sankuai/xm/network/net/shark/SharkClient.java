/*
 * Provides the Shark-based network client: init copies timeouts from the config and builds a Shark
 * service with a request-mapping interceptor, after which buildInterceptor hands out SharkCall
 * objects that share that service. Every request the service sends passes through RequestMapper,
 * which turns it into a NetResponse, runs the client's interceptors over it in list order,
 * rebuilds the Shark request and maps the reply through ResponseMapper, which runs the same
 * interceptors in reverse order over a NetworkResponse. Interceptors therefore nest: the first to
 * see a request is the last to see its response.
 */
package com.sankuai.xm.network.net.shark;

import android.content.Context;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response2;
import com.dianping.nvnetwork.RxInterceptor;
import com.sankuai.xm.network.NetworkLogger;
import com.sankuai.xm.network.net.NetResponse;
import com.sankuai.xm.network.net.NetworkCall;
import com.sankuai.xm.network.net.NetworkClient;
import com.sankuai.xm.network.net.NetworkResponse;
import com.sankuai.xm.network.net.config.NetworkConfig;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;

import rx.functions.Func1;

/**
 * shark网络请求方式，使用shark进行网络请求
 */

public class SharkClient extends NetworkClient {

    private NVDefaultNetworkService mNetworkService;

    /**
     * Set only at the end of init; being volatile, a thread that reads true here also sees the
     * service assigned before it.
     */
    private volatile boolean mInitialized = false;
    private volatile boolean mSharkEnabled = false;

    @Override
    public void init(Context context, NetworkConfig config) {

        NetworkLogger.log("SharkClient::init");

        // 基本配置，直接拿config里面的字段
        readTimeout = config.readTimeout;
        connectTimeout = config.connectTimeout;

        // RequestMapper is an inner class that calls getInterceptors on each request, so it uses
        // the client's interceptor list as it stands at that moment.
        mNetworkService = new NVDefaultNetworkService
                .Builder(context.getApplicationContext()).addInterceptor(new RequestMapper())
                .build();
        mInitialized = true;
    }

    @Override
    public boolean isAsync() {
        // Reports the mSharkEnabled flag, which starts false.
        return mSharkEnabled;
    }

    @Override
    public NetworkCall buildInterceptor(NetResponse request) {
        // Before init has run this returns null, so callers must call init first or handle a null
        // call.
        if (!mInitialized) {
            NetworkLogger.log("SharkCall::netCall is not init");
            return null;
        }
        return new SharkCall(this, mNetworkService, request);
    }

    class ResponseMapper implements Func1<Response2, Response2> {

        private NetResponse mRequest;

        @Override
        public Response2 call(Response2 response2) {
            return intercept(response2);
        }

        ResponseMapper(NetResponse req) {
            mRequest = req;
        }

        /**
         * Converts the Shark response to a NetworkResponse, passes it from the last interceptor to
         * the first, then writes the result back; with interceptors A and B, B sees the raw
         * response and A sees B's output.
         */
        public Response2 intercept(Response2 resp) {
            NetworkResponse networkResponse = new NetworkResponse();
            networkResponse.setStatusCode(resp.statusCode());
            networkResponse.setError(resp.error() != null ? resp.error().toString() : "");
            networkResponse.setStatusCode(resp.statusCode());
            networkResponse.setHeaders(resp.headers());
            networkResponse.setBody(resp.result() != null ? new String(resp.result()) : "");

            List<Interceptor2> interceptors = getInterceptors();
            for (int i = getInterceptors().size() - 1; i >= 0; i--) {
                Interceptor2 interceptor = interceptors.get(i);
                networkResponse = interceptor != null ? interceptor.transformResponse(mRequest, networkResponse) : networkResponse;
            }

            // A null left after the loop makes this mapper emit null instead of a response.
            if (networkResponse == null) {
                NetworkLogger.log("SharkCall::intercept netResponse is null");
                return null;
            }

            Response2.Builder responseBuilder = new Response2.Builder(resp);
            responseBuilder.statusCode(networkResponse.getStatusCode());
            // A null body keeps the original response's result, and the headers are cast, so
            // interceptors must leave them as a HashMap.
            if (networkResponse.getBody() != null) {
                responseBuilder.result(networkResponse.getBody().getBytes());
            }
            responseBuilder.headers((HashMap<String, String>) networkResponse.getHeaders());

            return responseBuilder.build();
        }
    }

    class RequestMapper implements RxInterceptor {

        public RequestMapper() {
        }

        @Override
        public rx.Observable<Response2> intercept(RxInterceptor.Chain chain) {

            Request shark = chain.request();

            // The Shark request has a single timeout, so it fills both the read and connect
            // timeouts.
            NetResponse request = new NetResponse();
            request.setUrl(shark.url());
            request.setHeaders(shark.headers());
            request.setFollowRedirects(false);
            request.setReadTimeout(shark.timeout());
            request.setConnectTimeout((long) shark.timeout());
            // 0:GET 1:POST 2:PUT 3:DELETE
            if ("GET".equals(shark.method())) {
                request.setStatusCode(0);
            } else if ("POST".equals(shark.method())) {
                request.setStatusCode(1);
            } else if ("PUT".equals(shark.method())) {
                request.setStatusCode(2);
            } else if ("DELETE".equals(shark.method())) {
                request.setStatusCode(3);
            }

            // Interceptors run first to last, each one receiving the previous one's output, and a
            // null entry in the list is skipped.
            List<Interceptor2> interceptors = getInterceptors();
            int size = interceptors.size();
            NetResponse netRequest = request;
            for (int i = 0; i < size; i++) {
                Interceptor2 interceptor = interceptors.get(i);
                netRequest = interceptor != null ? interceptor.transformRequest(netRequest) : netRequest;
            }

            // A null from the last interceptor makes the mapper return a stream that fails with
            // that error instead of a response.
            if (netRequest == null) {
                NetworkLogger.log("SharkCall::intercept netRequest is null");
                return rx.Observable.error(new IllegalStateException("SharkCall::intercept netRequest is null"));
            }

            // The rebuilt request starts from the original Shark request, and only the headers,
            // URL, method, timeout and body are set from the interceptors' result; the header cast
            // needs a HashMap.
            Request.Builder builder = new Request.Builder(shark);
            builder.headers((HashMap<String, String>) netRequest.getHeaders())
                    .url(netRequest.getUrl());

            // A code outside 0 to 3 leaves out the method call.
            switch (netRequest.getStatusCode()) {
                case 0:
                    builder.method("GET");
                    break;
                case 1:
                    builder.method("POST");
                    break;
                case 2:
                    builder.method("PUT");
                    break;
                case 3:
                    builder.method("DELETE");
                    break;
            }

            builder.timeout((int) netRequest.getReadTimeout());

            if (netRequest.getBody() != null) {
                builder.input(new ByteArrayInputStream(netRequest.getBody().getBytes()));
            }

            // The processed request, not the original, goes to ResponseMapper, so the response
            // interceptors see what was actually sent.
            return chain.proceed(builder.build()).map(new ResponseMapper(netRequest));
        }
    }
}
