/*
 * Rewrites each request URL through HttpParamsInterceptor.appendCommonParams and adds a random
 * "__reqTraceID" query parameter when none is present. It also adds a "userid" header when the
 * analytics user id is non-zero.
 */
package com.sankuai.meituan.common.net.okhttp;

import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.base.analyse.AnalyseInfos;
import com.sankuai.meituan.common.net.HttpParamsInterceptor;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.UUID;

public class TraceIdInterceptor implements Interceptor {

    private final AnalyseInfos analytics;
    private final HttpParamsInterceptor netHelper;

    public TraceIdInterceptor( HttpParamsInterceptor netHelper, AnalyseInfos analytics){
        this.netHelper = netHelper;
        this.analytics = analytics;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // The URL is rebuilt from its ASCII URI form, and isHttps is passed as the mtId flag to
        // appendCommonParams.
        Request.Builder builder = request.newBuilder().url(appendTraceId(request.uri().toASCIIString(), request.isHttps()));
        // addHeader appends, so a request that already has a userid header would carry two values.
        if(analytics.userId != 0){
            builder.addHeader("userid", String.valueOf(analytics.userId));
        }
        return chain.proceed(builder.build());
    }


    public String appendTraceId(String url, boolean mtId) {
        url = netHelper.appendCommonParams(url, mtId);
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        String traceId = uri.getQueryParameter("__reqTraceID");
        // An ID already in the URL is kept, so passing the same URL through twice adds only one
        // trace ID. A new ID is a random UUID string.
        if (TextUtils.isEmpty(traceId)) {
            builder.appendQueryParameter("__reqTraceID", UUID.randomUUID().toString());
        }
        return builder.toString();
    }
}
