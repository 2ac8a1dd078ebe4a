/*
 * Registers a lazily created network service with NetworkServiceHolder, and initNetworkService
 * itself builds nothing. The service is built inside the singleton's create(), which reads the
 * context, net client, analytics object, user agent and interceptor context from their holders.
 * The values those holders have when create() runs, not when the service is registered, are the
 * ones the service uses.
 */
package com.meituan.android.singleton;

import android.content.Context;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NVNetworkService;
import com.meituan.android.common.holmes.network.NvNetworkInterceptor;
import com.sankuai.meituan.common.net.nvnetwork.CandyInterceptor;
import com.sankuai.meituan.common.net.nvnetwork.DnsUploadInterceptor;
import com.sankuai.meituan.common.net.nvnetwork.ForwardRulesInterceptor;
import com.sankuai.meituan.common.net.nvnetwork.MockUrlInterceptor;
import com.sankuai.meituan.common.net.nvnetwork.NvCheckInterceptor;
import com.sankuai.meituan.common.net.nvnetwork.NvContextInterceptor;
import com.sankuai.meituan.common.net.nvnetwork.NvPrepareInterceptor;
import com.sankuai.meituan.common.net.nvnetwork.NvRecordInterceptor;
import com.sankuai.meituan.common.net.nvnetwork.ResponseParseInterceptor;
import com.sankuai.meituan.common.net.nvnetwork.SiuaHeaderInterceptor;
import com.sankuai.meituan.common.net.nvnetwork.TraceIdInterceptor;
import com.sankuai.meituan.common.net.nvnetwork.UserAgentInterceptor;
import com.sankuai.meituan.common.net.nvnetwork.UuidInterceptor;
import com.sankuai.meituan.common.net.okhttp.UrlRewriteInterceptor;

/**
 * 创建并装配 NetworkService
 */
class NetworkServiceInitializer {

    /**
     * isMain is captured by the anonymous class and used only by the TraceIdInterceptor.
     */
    static void initNetworkService(final boolean isMain) {
        NetworkServiceHolder.setNetworkService(new LazySingleton<NVNetworkService>() {
            @Override
            protected NVNetworkService create() {
                return createNetworkService();
            }

            protected NVNetworkService createNetworkService() {
                Context context = ContextHolder.getContext();

                NVDefaultNetworkService.Builder nvbuilder = new NVDefaultNetworkService.Builder(context);
                // The interceptors are registered with the builder in the order of these calls, so
                // reordering them changes the registration order.
                nvbuilder.addInterceptor(new ResponseParseInterceptor())
                        .addInterceptor(new ForwardRulesInterceptor())
                        .addInterceptor(new NvNetworkInterceptor())
                        .addInterceptor(new NvContextInterceptor(context))
                        .addInterceptor(new DnsUploadInterceptor(context))
                        .addInterceptor(new TraceIdInterceptor(NetClientHolder.getNetClient(), AnalyseHolder.getAnalyse(), isMain))
                        .addInterceptor(new UserAgentInterceptor(NetworkUtils.getUserAgent()))
                        .addInterceptor(new UrlRewriteInterceptor())
                        .addInterceptor(new NvPrepareInterceptor(context))
                        .addInterceptor(new UuidInterceptor(InterceptorContextProvider.getInterceptorContext()))
                        .addInterceptor(new SiuaHeaderInterceptor(context))
                        .addInterceptor(new CandyInterceptor(context))
                        .addInterceptor(new MockUrlInterceptor())
                        .addInterceptor(new NvCheckInterceptor(context))
                        .addInterceptor(new NvRecordInterceptor(context));

                // The builder is switched on before build(), and the built service is returned to
                // the singleton as is.
                nvbuilder.setEnabled(true);

                NVNetworkService networkService = nvbuilder.build();

                return networkService;
            }
        });

    }

}
