/*
 * Runs a request through an ordered list of interceptors. Each chain object remembers its
 * position. proceed builds the chain for the next position and hands it to the interceptor at the
 * current position, which may call proceed again with a changed request. The list, client and call
 * are shared by every chain built from the first one.
 */
package com.sankuai.xm.network.net.http;

import com.sankuai.xm.network.net.NetResponse;
import com.sankuai.xm.network.net.NetworkCall;
import com.sankuai.xm.network.net.NetworkClient;
import com.sankuai.xm.network.net.NetworkResponse;

import java.util.List;

/**
 * Hands the request through the interceptors in order; the last one does the HTTP exchange.
 */
public class InterceptorChain {
    private final List<Interceptor> interceptors;
    private final NetworkClient client;
    private final NetworkCall call;
    private final NetResponse request;
    private final int index;

    public InterceptorChain(List<Interceptor> interceptors, NetworkClient client, NetworkCall call, NetResponse request, int index) {
        this.interceptors = interceptors;
        this.client = client;
        this.call = call;
        this.request = request;
        this.index = index;
    }

    public NetResponse request() {
        return request;
    }

    public NetworkCall call() {
        return call;
    }

    public NetworkResponse proceed(NetResponse request) throws Exception {
        // An interceptor that calls proceed past the end of the list gets this exception, so the
        // last interceptor has to produce the response itself instead of proceeding.
        if (index >= interceptors.size()) {
            throw new IllegalStateException("no interceptor answered " + request.getUrl());
        }
        InterceptorChain next = new InterceptorChain(interceptors, client, call, request, index + 1);
        return interceptors.get(index).intercept(next);
    }
}
