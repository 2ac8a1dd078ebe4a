package com.sankuai.meituan.common.net.okhttp;

import android.content.Context;

import com.dianping.monitor.impl.MonitorConfig;
import com.sankuai.meituan.common.net.NetMonitor;
import com.sankuai.meituan.common.net.httpDns.HostAddressResolver;
import com.squareup.okhttp.t;
import com.squareup.okhttp.x;
import com.squareup.okhttp.z;

import java.io.IOException;
import java.util.List;

/**
 * DNS数据上报拦截器
 */
public class DnsUploadInterceptor implements t {

    private MonitorConfig monitor;

    /**
     * 上报dns数据所用的monitor与其他监控拦截器共用NetMonitor实例。
     */
    public DnsUploadInterceptor(Context context) {
        this.monitor = NetMonitor.getInstance(context);
    }

    @Override
    public z intercept(t.a chain) throws IOException {
        // The host is resolved and reported before the request goes on, so resolving time is added
        // to every request, and the report is made whether or not the call succeeds.
        x request = chain.a();
        // 上报dns数据
        String host = request.a().g();
        List<String> address = HostAddressResolver.resolveHost(host);
        monitor.uploadDNS(host, address);
        return chain.a(request);
    }

}
