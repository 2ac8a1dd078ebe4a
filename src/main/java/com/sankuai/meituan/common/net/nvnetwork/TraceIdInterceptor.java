/*
 * Rewrites each request URL by appending common parameters through HttpParamsInterceptor, plus a
 * random __reqTraceID unless one is already present. It adds a "userid" header when the user id is
 * not zero. When built with failOverEnabled, it marks the request with isFailOver(false).
 */
package com.sankuai.meituan.common.net.nvnetwork;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.nvnetwork.Request;
import com.meituan.android.base.analyse.AnalyseInfos;
import com.dianping.nvnetwork.RxInterceptor;
import com.dianping.nvnetwork.Response2;
import com.sankuai.meituan.common.net.HttpParamsInterceptor;
import com.sankuai.meituan.retrofit2.HttpUrl;

import java.net.URI;
import java.util.UUID;

import rx.Observable;

/**
 * 为请求url追加公共参数和__reqTraceID
 */
public class TraceIdInterceptor implements RxInterceptor {

    private final HttpParamsInterceptor urlBuilder;
    private final AnalyseInfos userInfo;
    private final boolean failOverEnabled;

    public TraceIdInterceptor(HttpParamsInterceptor urlBuilder,
                              AnalyseInfos userInfo,
                              boolean failOverEnabled) {
        this.urlBuilder = urlBuilder;
        this.userInfo = userInfo;
        this.failOverEnabled = failOverEnabled;
    }

    @Override
    public Observable<Response2> intercept(RxInterceptor.Chain chain) {
        Request request = chain.request();
        String url = request.url();
        HttpUrl httpUrl = HttpUrl.parse(url);
        // The URL is normalized to its ASCII URI form before parameters are appended.
        URI uri = httpUrl.uri();
        String oldUrl = uri.toASCIIString();
        Request.Builder builder = request.newBuilder().url(addTraceId(oldUrl, httpUrl.isHttps()));

        long userId = userInfo.userId;
        // A user id of zero sends no header.
        if (userId != 0) {
            builder.addHeaders("userid", String.valueOf(userId));
        }
        if (failOverEnabled) {
            builder.isFailOver(false);
        }
        return chain.proceed(builder.build());
    }

    public String addTraceId(String originUrl, boolean isHttps) {
        String url = urlBuilder.appendCommonParams(originUrl, isHttps);
        Uri originUri = Uri.parse(url);
        Uri.Builder builder = originUri.buildUpon();
        // This is checked after the common parameters are added, so an ID already in the URL is
        // kept. An empty value counts as missing, which means a fresh UUID is appended as a second
        // parameter.
        String traceIdValue = originUri.getQueryParameter("__reqTraceID");
        if (TextUtils.isEmpty(traceIdValue)) {
            builder.appendQueryParameter("__reqTraceID", UUID.randomUUID().toString());
        }
        return builder.toString();
    }
}
