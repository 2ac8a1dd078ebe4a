/*
 * Before each request proceeds, resolves the request's host with HostAddressResolver and uploads
 * the host and its address list through the NetMonitor instance.
 */
package com.sankuai.meituan.common.net.okhttp;

import android.content.Context;

import com.dianping.monitor.impl.MonitorConfig;
import com.sankuai.meituan.common.net.NetMonitor;
import com.sankuai.meituan.common.net.httpDns.HostAddressResolver;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

/**
 * DNS数据上报拦截器
 */
public class DnsUploadInterceptor implements Interceptor {

    private MonitorConfig monitor;

    public DnsUploadInterceptor(Context context) {
        this.monitor = NetMonitor.getInstance(context);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // 上报dns数据
        String host = request.httpUrl().host();
        // The upload runs for every request before chain.proceed, so it happens even when the
        // request later fails.
        List<String> address = HostAddressResolver.resolveHost(host);
        monitor.uploadDNS(host, address);
        return chain.proceed(request);
    }

}
