package com.sankuai.meituan.common.net.nvnetwork;

import android.content.Context;

import com.dianping.nvnetwork.Request;
import com.sankuai.meituan.common.net.NetMonitor;
import com.sankuai.meituan.common.net.httpDns.HostAddressResolver;
import com.sankuai.meituan.retrofit2.HttpUrl;

import java.util.List;

/**
 * 上传请求域名的dns解析结果
 */
public class DnsUploadInterceptor implements com.dianping.nvnetwork.m {

    private com.dianping.monitor.impl.a monitor;

    public DnsUploadInterceptor(Context context){
        this.monitor = NetMonitor.getInstance(context);
    }

    @Override
    public rx.d<com.dianping.nvnetwork.l> a(com.dianping.nvnetwork.m.a chain) {
        Request request = chain.a();
        String host = HttpUrl.parse(request.d()).host();
        // This is a blocking lookup on the calling thread for every request, done before
        // forwarding. A host that cannot be resolved is uploaded with a null list.
        List<String> dnsResult = HostAddressResolver.resolveHost(host);
        monitor.uploadDNS(host, dnsResult);
        return chain.a(request);
    }
}
