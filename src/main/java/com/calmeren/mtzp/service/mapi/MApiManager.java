/*
 * Lazily builds one process-wide MApi service. The first getService call derives a user agent,
 * installs a global config provider whose default headers carry it, and creates a service that
 * redirects requests to a test host when the environment type is 1. Later calls return the cached
 * service, and getMonitor returns null until the service exists.
 */
package com.calmeren.mtzp.service.mapi;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.mapi.MApiConfigHolder;
import com.dianping.dataservice.mapi.MApiConfigProvider;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.monitor.impl.MonitorConfig;
import com.dianping.nvnetwork.Request;
import com.calmeren.mtzp.base.AppConfig;
import com.calmeren.mtzp.init.ZPApplication;
import com.calmeren.mtzp.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class MApiManager {

    private static MApiManager instance;
    private DefaultMApiService service;

    private MApiManager() {
    }

    public synchronized static MApiManager getInstance() {
        if (instance == null) {
            instance = new MApiManager();
        }
        return instance;
    }

    public MApiService getService() {
        if (service != null) {
            return service;
        }

        final String originUserAgent = DeviceInfo.getUserAgent();
        // Keeps the agent from the first character with code 40 onward behind a fixed prefix; if
        // that character is absent or first, the agent is used unchanged.
        int index = originUserAgent.indexOf(40);
        final String userAgent = index > 0 ? ("MApi 1.3 " + originUserAgent.substring(index)) : originUserAgent;

        // Set before the service is created, so requests from it carry these headers.
        MApiConfigHolder.set(new MApiConfigProvider() {
            @Override
            public String getExtraInfo() {
                return null;
            }

            @Override
            public List<NameValuePair> getDefaultHeaders() {

                List<NameValuePair> headers = new ArrayList<>();
                headers.add(new BasicNameValuePair("User-Agent", userAgent));
                headers.add(new BasicNameValuePair("pragma-os", userAgent));
                return headers;
            }

        });

        service = new DefaultMApiService(ZPApplication.getAppContext()){
            @Override
            protected Request transferRequest(Request origin) {
                // 环境类型 1 时请求改走测试域名
                if (AppConfig.envType == 1) {
                    return rewriteUrl(origin);
                } else if (AppConfig.envType == 2) {
                    return origin;
                }
                return origin;
            }
        };
        return service;
    }

    public MonitorConfig getMonitor() {
        return service != null ? service.getMonitor() : null;
    }


    private Request rewriteUrl(Request origin) {
        String mapiUrl = origin.url();
        // Swaps in the test host, then changes a leading "http://" scheme to "https://".
        mapiUrl = mapiUrl.replace("mapi.reviews.example", "mapi.reviews-test.example").replaceFirst("^http://", "https://");
        return origin.newBuilder().url(mapiUrl).build();
    }
}
