package com.sankuai.meituan.common.net.nvnetwork;

import android.text.TextUtils;

import com.dianping.nvnetwork.Request;
import com.meituan.android.cipstorage.p;

/**
 * 这个类的功能是拦截url，用于测试
 */
public class MockUrlInterceptor implements com.dianping.nvnetwork.m, p {

    private String mockUrl;

    public MockUrlInterceptor() {
        String s = com.meituan.android.singleton.f.a().getPackageName() + "_preferences";
        com.meituan.android.cipstorage.e instance = com.meituan.android.cipstorage.e.b(com.meituan.android.singleton.f.a());
        // Registering as a listener before the first read keeps mockUrl current when the debug key
        // changes later.
        instance.a(this);
        com.meituan.android.cipstorage.j dpSPCipHelper = com.meituan.android.cipstorage.j.a(instance);
        dpSPCipHelper.a(s);
        // The empty default means requests are not rewritten.
        mockUrl = dpSPCipHelper.b("ADB_DEBUG_MOCK_URL", "", s);
    }

    @Override
    public void onStorageChanged(String preferenceName, com.meituan.android.cipstorage.g process, String key) {
        com.meituan.android.cipstorage.e instance = com.meituan.android.cipstorage.e.a(com.meituan.android.singleton.f.a(), preferenceName);
        if ("ADB_DEBUG_MOCK_URL".equals(key)) {
            // Reads from the preference file that changed, not only the package preferences.
            mockUrl = instance.b("ADB_DEBUG_MOCK_URL", "");
        }
    }

    @Override
    public void onAllRemoved(String s, com.meituan.android.cipstorage.g processName) {
    }

    @Override
    public rx.d<com.dianping.nvnetwork.l> a(com.dianping.nvnetwork.m.a chain) {
        Request request = chain.a();
        if (!TextUtils.isEmpty(mockUrl)) {
            String urlOld = request.d();
            request = request.b().url(mockUrl + urlOld).build();
        }
        return chain.a(request);
    }
}
