/*
 * Before each request proceeds, resolves its host with the system resolver on the calling thread.
 * It reports the host and the address list, which is null when resolution fails, to the NetMonitor
 * instance, and forwards the request unchanged.
 */
package com.sankuai.meituan.common.net.nvnetwork;

import android.content.Context;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.RxInterceptor;
import com.dianping.nvnetwork.Response2;
import com.sankuai.meituan.common.net.NetMonitor;
import com.sankuai.meituan.common.net.httpDns.HostAddressResolver;
import com.sankuai.meituan.retrofit2.HttpUrl;

import java.util.List;

import rx.Observable;

/**
 * 上传请求域名的dns解析结果
 */
public class DnsUploadInterceptor implements RxInterceptor {

    private com.dianping.monitor.impl.MonitorConfig monitor;

    public DnsUploadInterceptor(Context context){
        this.monitor = NetMonitor.getInstance(context);
    }

    @Override
    public Observable<Response2> intercept(RxInterceptor.Chain chain) {
        Request request = chain.request();
        String host = HttpUrl.parse(request.url()).host();
        // This blocking lookup runs on every request, whatever thread calls intercept.
        List<String> dnsResult = HostAddressResolver.resolveHost(host);
        monitor.uploadDNS(host, dnsResult);
        return chain.proceed(request);
    }
}
