/*
 * Reports failed requests to the NetMonitor service. It computes the request size and start time,
 * then proceeds. On an exception it logs the stack trace through CodeLogger, reports a pv with the
 * code from NetErrorCode.fromException and rethrows. On a response it reports only when
 * NetErrorCode.fromResponse gives a negative code. Response size is reported as 0 on both paths.
 */
package com.sankuai.meituan.common.net.okhttp;

import android.content.Context;

import com.dianping.codelog.CodeLogger;
import com.dianping.monitor.MonitorService;
import com.sankuai.meituan.common.net.NetMonitor;
import com.sankuai.meituan.common.net.ResponseCodeParser;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorReportInterceptor implements Interceptor {

    private final Context context;

    private final MonitorService monitor;

    public ErrorReportInterceptor(Context context) {
        this.context = context;
        this.monitor = NetMonitor.getInstance(this.context);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        return interceptWithErrorReport(chain);
    }

    private  Response interceptWithErrorReport(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        //统计http url
        String pageToken = request.url().getHost() + request.url().getPath();
        int schemeCode = ResponseCodeParser.getSchemeCode(request.url().getProtocol());
        int httpCode = 0;
        long startTime = System.currentTimeMillis();
        //统计请求头和请求数据大小
        long requestRawSize = request.body() == null ? 0 : request.body().contentLength();
        int requestHeaderSize = ResponseCodeParser.measureHeaders(request.headers());
        // Request size is header bytes plus body length plus the byte length of the URL text,
        // truncated to int.
        int requestSize = (int) (requestHeaderSize + requestRawSize + request.url().toString().getBytes().length);


        Response response = null;
        // The catch takes any Exception, but only IOException or unchecked exceptions can reach it
        // from proceed, so the rethrow keeps the method's signature.
        try {
            // 执行网络请求
            response = chain.proceed(request);

        } catch (Exception e) {
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            httpCode = NetErrorCode.fromException(e);
            int responseSize = 0;
            String errorMsg = "url:" + request.url().toString() + ",code:" + httpCode + writer.toString();
            CodeLogger.logError(e.getClass(), errorMsg);
            int spendTime = (int) (System.currentTimeMillis() - startTime);
            monitor.pv(0, pageToken, 0, schemeCode, httpCode, requestSize, responseSize, spendTime);
            // Rethrows so the caller still sees the failure; the report is only a side effect.
            throw e;
        }

        int responseSize = 0;
        int spendTime = (int) (System.currentTimeMillis() - startTime);

        //统计当前的httpCode
        httpCode = NetErrorCode.fromResponse(response);

        // Non-negative codes produce no report from this interceptor.
        if (httpCode < 0) {
            monitor.pv(0, pageToken, 0, schemeCode, httpCode, requestSize, responseSize, spendTime);
        }

        return response;
    }

}
