/*
 * Adds a "siua" header to each request. Its value is computed by MTGuard.userIdentification from
 * the application context and turned into a string by bytesToCleanString of the okhttp
 * SiuaHeaderInterceptor.
 */
package com.sankuai.meituan.common.net.nvnetwork;

import android.content.Context;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.RxInterceptor;
import com.dianping.nvnetwork.Response2;
import com.meituan.android.common.mtguard.MTGuard;

import rx.Observable;

/**
 * siua 是围绕libmtguard提供的算法生成的，通过请求头siua携带
 */
public class SiuaHeaderInterceptor implements RxInterceptor {

    private Context context;

    public SiuaHeaderInterceptor(Context context) {
        // Keeps the application context rather than the one passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    public Observable<Response2> intercept(RxInterceptor.Chain chain) {
        Request request = chain.request();
        byte[] siua = MTGuard.userIdentification(context);
        String siuaStr = com.sankuai.meituan.common.net.okhttp.SiuaHeaderInterceptor.bytesToCleanString(siua);
        Request newRequest = request.newBuilder().addHeaders("siua",
                siuaStr).build();
        return chain.proceed(newRequest);
    }
}
