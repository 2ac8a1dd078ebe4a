/*
 * Defines five lazily built OkHttp clients and registers them with OkHttpClientHolder as base,
 * primary, default, statistics and intercepted. Each derived client starts from a clone of
 * another: most clone the plain client, and the retry client clones the analysis client. Calling
 * get() on one may therefore first build the one it derives from. initClients hands over the
 * singleton objects themselves, so no client is built until something asks for it, and holder
 * values such as the context and net client are read at that time.
 */
package com.meituan.android.singleton;

import android.content.Context;

import com.meituan.android.base.analyse.AnalyseInfos;
import com.meituan.android.common.candy.OkCandyInterceptor;
import com.meituan.android.common.holmes.network.OkHttpResponseInterceptor;
import com.sankuai.meituan.common.net.NetworkUsageInterceptor;
import com.sankuai.meituan.common.net.httpDns.HttpDnsInitializer;
import com.sankuai.meituan.common.net.okhttp.AdbMockUrlInterceptor;
import com.sankuai.meituan.common.net.okhttp.CandyMockInterceptor;
import com.sankuai.meituan.common.net.okhttp.CheckInterceptor;
import com.sankuai.meituan.common.net.okhttp.ContextInterceptor;
import com.sankuai.meituan.common.net.okhttp.DnsUploadInterceptor;
import com.sankuai.meituan.common.net.okhttp.ErrorReportInterceptor;
import com.sankuai.meituan.common.net.okhttp.ForwardRuleInterceptor;
import com.sankuai.meituan.common.net.okhttp.MonitorInterceptor;
import com.sankuai.meituan.common.net.okhttp.PragmaHeaderInterceptor;
import com.sankuai.meituan.common.net.okhttp.PrepareInterceptor;
import com.sankuai.meituan.common.net.okhttp.RetryInterceptor;
import com.sankuai.meituan.common.net.okhttp.SiuaHeaderInterceptor;
import com.sankuai.meituan.common.net.okhttp.StatisticsInterceptor;
import com.sankuai.meituan.common.net.okhttp.TraceIdInterceptor;
import com.sankuai.meituan.common.net.okhttp.UrlRewriteInterceptor;
import com.sankuai.meituan.common.net.okhttp.UserAgentInterceptor;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

class OkHttpClientFactory {

    /**
     * Every other client here starts from plainClient.get().clone(), so changes here alter the
     * starting point of all of them.
     */
    private static final LazySingleton<OkHttpClient> plainClient = new LazySingleton<OkHttpClient>() {
        @Override
        protected OkHttpClient create() {
            return createPlainClient();
        }

        // Sets the starting point for every client: a network usage interceptor among the network
        // interceptors, plus 60-second connect, write and read timeouts.
        protected OkHttpClient createPlainClient() {
            OkHttpClient client = new OkHttpClient();

            NetworkUsageInterceptor networkUsageInterceptor = new NetworkUsageInterceptor();
            client.networkInterceptors().add(networkUsageInterceptor);

            // various timeouts
            client.setConnectTimeout(60L, TimeUnit.SECONDS);
            client.setWriteTimeout(60L, TimeUnit.SECONDS);
            client.setReadTimeout(60L, TimeUnit.SECONDS);
            return client;
        }
    };

    private static final LazySingleton<OkHttpClient> meituanClient = new LazySingleton<OkHttpClient>() {
        @Override
        protected OkHttpClient create() {
            return createMeituanClient();
        }

        protected OkHttpClient createMeituanClient() {
            // Application interceptors go into interceptors() and header interceptors into
            // networkInterceptors().
            OkHttpClient client = plainClient.get().clone();
            Context context = ContextHolder.getContext();

            client.interceptors().add(new ErrorReportInterceptor(context));
            client.interceptors().add(new MonitorInterceptor(context));
            client.interceptors().add(new OkHttpResponseInterceptor());
            client.interceptors().add(new ContextInterceptor(context));
            client.interceptors().add(new DnsUploadInterceptor(context));

            AnalyseInfos analyse = AnalyseHolder.getAnalyse();
            List<Interceptor> networkInterceptors = client.networkInterceptors();

            networkInterceptors.addAll(Arrays.asList(
                    // header interceptors
                    new TraceIdInterceptor(NetClientHolder.getNetClient(), analyse),
                    new UserAgentInterceptor(NetworkUtils.getUserAgent()),
                    new OkCandyInterceptor(context))
            );

            // The debug logger is appended after the application interceptors above. The singleton
            // keeps the value returned by HttpDnsInitializer.install, not client itself.
            NetworkUtils.addDebugInterceptor(client);
            return HttpDnsInitializer.install(client, context);
        }
    };

    private static final LazySingleton<OkHttpClient> analysisClient = new LazySingleton<OkHttpClient>() {
        @Override
        protected OkHttpClient create() {
            return createAnalysisClient();
        }

        protected OkHttpClient createAnalysisClient() {
            // Starts from the plain client with protocols limited to HTTP/1.1 and SPDY/3 by
            // setProtocols.
            OkHttpClient client = NetworkUtils.setProtocols(plainClient.get().clone());
            Context context = ContextHolder.getContext();

            client.interceptors().add(new ErrorReportInterceptor(context));
            client.interceptors().add(new MonitorInterceptor(context));
            client.interceptors().add(new ForwardRuleInterceptor());
            client.interceptors().add(new UrlRewriteInterceptor());
            client.interceptors().add(new OkHttpResponseInterceptor());
            client.interceptors().add(new ContextInterceptor(context));
            client.interceptors().add(new AdbMockUrlInterceptor(context));
            client.interceptors().add(new PrepareInterceptor(context));
            client.interceptors().add(new CheckInterceptor(context));
            client.interceptors().add(new StatisticsInterceptor(context));
            client.interceptors().add(new DnsUploadInterceptor(context));

            // The flag-guarded HTTPS upgrade interceptor is added after DnsUploadInterceptor in
            // the application list.
            NetworkUtils.addStatInterceptor(client, context);

            AnalyseInfos analyse = AnalyseHolder.getAnalyse();
            List<Interceptor> networkInterceptors = client.networkInterceptors();
            // CandyMockInterceptor is the last header interceptor here. The retry client looks for
            // it by type, so removing or replacing it leaves the retry client with no
            // RetryInterceptor.
            networkInterceptors.addAll(Arrays.asList(
                    // header interceptors
                    new TraceIdInterceptor(NetClientHolder.getNetClient(), analyse),
                    new UserAgentInterceptor(NetworkUtils.getUserAgent()),
                    new PragmaHeaderInterceptor(context),
                    new SiuaHeaderInterceptor(context),
                    new CandyMockInterceptor(context))
            );

            NetworkUtils.addDebugInterceptor(client);
            // Of the builders here, only this one calls addCertificatePinner.
            NetworkUtils.addCertificatePinner(client);

            return HttpDnsInitializer.install(client, context);
        }
    };

    private static final LazySingleton<OkHttpClient> retryClient = new LazySingleton<OkHttpClient>() {
        @Override
        protected OkHttpClient create() {
            return createRetryClient();
        }

        protected OkHttpClient createRetryClient() {
            // Builds on the analysis client, so the first get() here also builds the analysis and
            // plain clients if they do not exist yet.
            OkHttpClient client = analysisClient.get().clone();

            List<Interceptor> interceptors = client.networkInterceptors();
            // Scans the network interceptors by index and inserts a RetryInterceptor at each index
            // where a CandyMockInterceptor is found, which puts it ahead of that interceptor.
            for (int i = 0, count = interceptors.size(); i < count; i++) {
                if (interceptors.get(i) instanceof CandyMockInterceptor) {
                    // retry interceptor should be inserted before candy mock interceptor
                    interceptors.add(i, new RetryInterceptor(InterceptorContextProvider.getInterceptorContext()));
                }
            }

            return client;
        }
    };

    private static final LazySingleton<OkHttpClient> statisticsClient = new LazySingleton<OkHttpClient>() {
        @Override
        protected OkHttpClient create() {
            return createStatisticsClient();
        }
        protected OkHttpClient createStatisticsClient() {
            // add statistics interceptor
            OkHttpClient client;
            // Adds only the statistics interceptor to the plain client, without the header and DNS
            // interceptors the other clients carry.
            client = plainClient.get().clone();
            Context context = ContextHolder.getContext();

            StatisticsInterceptor interceptor = new StatisticsInterceptor(context);
            client.interceptors().add(interceptor);
            return client;
        }
    };

    /**
     * Role mapping: base is the client with header interceptors and HTTP DNS, primary is the retry
     * client, default is the plain client, statistics is the statistics client, and intercepted is
     * the analysis client.
     */
    static void initClients() {
        OkHttpClientHolder.setBaseClient(meituanClient);
        OkHttpClientHolder.setPrimaryClient(retryClient);
        OkHttpClientHolder.setOkDefaultClient(plainClient);
        OkHttpClientHolder.setStatisticsClient(statisticsClient);
        OkHttpClientHolder.setInterceptedClient(analysisClient);
    }

}
