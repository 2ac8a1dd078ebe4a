package com.meituan.android.singleton;

import com.sankuai.meituan.common.net.NvCallFactory;
import com.sankuai.meituan.common.net.okhttp.HttpProtocolCallFactory;
import com.sankuai.meituan.retrofit2.callfactory.nvnetwork.NVNetworkCallFactory;
import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

/**
 * Registers the call factories that the app's retrofit requests go through, each built on first
 * use: "okhttp" over the primary okhttp client, "nvnetwork" over the NV network service, and
 * "oknv" choosing between those two.
 */
class ServiceInitHelper {

    private static final LazySingleton<RawCall.Factory> okhttpFactory = new LazySingleton<RawCall.Factory>() {
        @Override
        protected RawCall.Factory create() {
            return HttpProtocolCallFactory.create(OkHttpClientHolder.getPrimaryClient());
        }
    };

    private static final LazySingleton<RawCall.Factory> nvnetworkFactory = new LazySingleton<RawCall.Factory>() {
        @Override
        protected RawCall.Factory create() {
            return NVNetworkCallFactory.create(NetworkServiceHolder.getNetworkService());
        }
    };

    private static final LazySingleton<RawCall.Factory> oknvFactory = new LazySingleton<RawCall.Factory>() {
        @Override
        protected RawCall.Factory create() {
            return NvCallFactory.wrap((OkHttpCallFactory) okhttpFactory.get(), (NVNetworkCallFactory) nvnetworkFactory.get());
        }
    };

    static void init() {
        RawCallFactoryHolder.setOkhttpFactory(okhttpFactory);
        RawCallFactoryHolder.setNvnetworkFactory(nvnetworkFactory);
        RawCallFactoryHolder.setOknvFactory(oknvFactory);
    }
}
