/*
 * Abstract base for network clients. It holds 10-second default connect and read timeouts and a
 * list of interceptors kept in registration order with duplicates skipped. Subclasses supply init
 * and buildInterceptor, which turns a NetResponse into a NetworkCall; isAsync defaults to false.
 */
package com.sankuai.xm.network.net;

import android.content.Context;

import com.sankuai.xm.network.net.config.NetworkConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class NetworkClient {

    /**
     * Hooks over the outgoing NetResponse and the NetworkResponse that comes back.
     */
    public interface Interceptor2 {
        /**
         * Receives the outgoing NetResponse and returns the one to use in its place.
         */
        NetResponse transformRequest(NetResponse request);

        NetworkResponse transformResponse(NetResponse request, NetworkResponse response);
    }
    public long connectTimeout;
    public long readTimeout;

    private List<NetworkClient.Interceptor2> interceptors;
    public NetworkClient() {
        // 10 * 1000L = 10000 ms for each timeout; both fields are public, so they can be changed
        // directly after construction.
        connectTimeout = 10 * 1000L;
        readTimeout = 10 * 1000L;
        interceptors = new ArrayList<>();
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public void addInterceptor(Interceptor2 interceptor) {
        // contains uses equals, so an equal interceptor registered twice is stored only once.
        if (!interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
        }
    }

    public boolean isAsync() {
        return false;
    }

    public List<NetworkClient.Interceptor2> getInterceptors() {
        // Returns the live list rather than a copy, so changes the caller makes affect this
        // client.
        return interceptors;
    }

    public abstract NetworkCall buildInterceptor(NetResponse request);
    public abstract void init(Context context, NetworkConfig networkConfig);
}
