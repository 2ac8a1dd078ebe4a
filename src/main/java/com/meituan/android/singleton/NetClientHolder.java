/*
 * Lazily builds one HttpParamsInterceptor from the shared context and the shared AnalyseInfos. Its
 * first call therefore also creates the AnalyseInfos, and ContextHolder needs to hold a context
 * already.
 */
package com.meituan.android.singleton;

import com.sankuai.meituan.common.net.HttpParamsInterceptor;

public class NetClientHolder {
    private static final LazySingleton<HttpParamsInterceptor> instance;

    static {
        instance = new LazySingleton<HttpParamsInterceptor>() {
            @Override
            protected HttpParamsInterceptor create() {
                return buildNetClient();
            }

            protected HttpParamsInterceptor buildNetClient() {
                return new HttpParamsInterceptor(ContextHolder.getContext(), AnalyseHolder.getAnalyse());
            }
        };
    }

    public static HttpParamsInterceptor getNetClient() {
        return instance.get();
    }
}
