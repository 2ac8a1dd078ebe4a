package com.meituan.android.common.holmes.network;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.l;
import com.dianping.nvnetwork.m;

import rx.d;
import rx.functions.e;

public class NvNetworkInterceptor implements m {

    @Override
    public d<l> a(a chain) {
        final Request request = chain.a();
        d<l> result = chain.a(request);
        return result.d(new e() {
            @Override
            public Object call(Object o) {
                return reportResponse((l) o);
            }

            public l reportResponse(l response) {
                return NetworkResponseReader.report(request, response);
            }
        });
    }
}
