/*
 * Chooses, on each get, which of two raw call factories handles a request. The flag is volatile,
 * so setUseNVNetwork on one thread affects the next get on any thread. Calls already created keep
 * the factory they were made with. When the flag is on but no NV factory was supplied, requests
 * still go through okhttp.
 */
package com.sankuai.meituan.retrofit2.callfactory.oknv;

import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.callfactory.nvnetwork.NVNetworkCallFactory;
import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

/**
 * Sends each request through okhttp, or through the NV service once {@link #setUseNVNetwork} is on.
 */
public class OkNvCallFactory implements RawCall.Factory {
    private OkHttpCallFactory okHttpCallFactory;
    private NVNetworkCallFactory nvNetworkCallFactory;
    private volatile boolean useNVNetwork;

    /**
     * For subclasses that choose in {@link #get} themselves.
     */
    protected OkNvCallFactory() {
    }

    public static OkNvCallFactory create(OkHttpCallFactory okHttpCallFactory, NVNetworkCallFactory nvNetworkCallFactory) {
        OkNvCallFactory factory = new OkNvCallFactory();
        factory.okHttpCallFactory = okHttpCallFactory;
        factory.nvNetworkCallFactory = nvNetworkCallFactory;
        return factory;
    }

    public OkHttpCallFactory getOkHttpCallFactory() {
        return okHttpCallFactory;
    }

    public NVNetworkCallFactory getNvNetworkCallFactory() {
        return nvNetworkCallFactory;
    }

    public void setUseNVNetwork(boolean useNVNetwork) {
        this.useNVNetwork = useNVNetwork;
    }

    @Override
    public RawCall get(Request request) {
        // okHttpCallFactory is used whenever NV is off or absent, so it backs every configuration.
        return useNVNetwork && nvNetworkCallFactory != null ? nvNetworkCallFactory.get(request)
                : okHttpCallFactory.get(request);
    }
}
