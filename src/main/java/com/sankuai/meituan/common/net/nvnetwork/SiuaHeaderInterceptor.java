package com.sankuai.meituan.common.net.nvnetwork;

import android.content.Context;

import com.dianping.nvnetwork.Request;
import com.meituan.android.common.mtguard.MTGuard;

/**
 * siua 是围绕libmtguard提供的算法生成的，通过请求头siua携带
 */
public class SiuaHeaderInterceptor implements com.dianping.nvnetwork.m {

    private Context context;

    public SiuaHeaderInterceptor(Context context) {
        // Holds the application context so the interceptor does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public rx.d<com.dianping.nvnetwork.l> a(com.dianping.nvnetwork.m.a chain) {
        Request request = chain.a();
        // The value is computed again on every request and sent as the "siua" header.
        byte[] siua = MTGuard.userIdentification(context);
        String siuaStr = com.sankuai.meituan.common.net.okhttp.SiuaHeaderInterceptor.bytesToCleanString(siua);
        Request newRequest = request.b().addHeaders("siua",
                siuaStr).build();
        return chain.a(newRequest);
    }
}
