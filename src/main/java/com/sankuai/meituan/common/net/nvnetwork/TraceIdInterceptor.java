package com.sankuai.meituan.common.net.nvnetwork;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.nvnetwork.Request;
import com.sankuai.meituan.common.net.HttpParamsInterceptor;
import com.sankuai.meituan.retrofit2.HttpUrl;

import java.net.URI;
import java.util.UUID;

/**
 * 为请求url追加公共参数和__reqTraceID
 */
public class TraceIdInterceptor implements com.dianping.nvnetwork.m {

    private final HttpParamsInterceptor urlBuilder;
    private final com.meituan.android.base.analyse.a userInfo;
    private final boolean failOverEnabled;

    public TraceIdInterceptor(HttpParamsInterceptor urlBuilder,
                              com.meituan.android.base.analyse.a userInfo,
                              boolean failOverEnabled) {
        this.urlBuilder = urlBuilder;
        this.userInfo = userInfo;
        this.failOverEnabled = failOverEnabled;
    }

    @Override
    public rx.d<com.dianping.nvnetwork.l> a(com.dianping.nvnetwork.m.a chain) {
        Request request = chain.a();
        String url = request.d();
        // The request URL must be one HttpUrl can parse, because the result is used without a
        // check.
        HttpUrl httpUrl = HttpUrl.parse(url);
        URI uri = httpUrl.uri();
        String oldUrl = uri.toASCIIString();
        Request.Builder builder = request.b().url(addTraceId(oldUrl, httpUrl.isHttps()));

        long userId = userInfo.a;
        // A user id of 0 is treated as not set, and the header is omitted.
        if (userId != 0) {
            builder.addHeaders("userid", String.valueOf(userId));
        }
        // failOverEnabled true sets isFailOver(false) on every request. When false, the request's
        // own setting is left alone.
        if (failOverEnabled) {
            builder.isFailOver(false);
        }
        return chain.a(builder.build());
    }

    public String addTraceId(String originUrl, boolean isHttps) {
        String url = urlBuilder.appendCommonParams(originUrl, isHttps);
        Uri originUri = Uri.parse(url);
        Uri.Builder builder = originUri.buildUpon();
        String traceIdValue = originUri.getQueryParameter("__reqTraceID");
        // An existing non-empty __reqTraceID is kept. A random UUID is added only when the
        // parameter is absent or empty.
        if (TextUtils.isEmpty(traceIdValue)) {
            builder.appendQueryParameter("__reqTraceID", UUID.randomUUID().toString());
        }
        return builder.toString();
    }
}
