package com.sankuai.meituan.common.net.nvnetwork;

import android.text.TextUtils;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response2;
import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.android.cipstorage.CipStorageCenter;
import com.meituan.android.cipstorage.CipStorageSpReader;
import com.meituan.android.cipstorage.ProcessName;
import com.meituan.android.cipstorage.StorageChangeListener;
import com.meituan.android.singleton.ContextHolder;

import rx.Observable;

/**
 * 这个类的功能是拦截url，用于测试
 */
public class MockUrlInterceptor implements RxInterceptor, StorageChangeListener {

    private String mockUrl;

    public MockUrlInterceptor() {
        String s = ContextHolder.getContext().getPackageName() + "_preferences";
        CipStorageCenter instance = CipStorageCenter.getDefault(ContextHolder.getContext());
        instance.addListener(this);
        CipStorageSpReader dpSPCipHelper = CipStorageSpReader.from(instance);
        dpSPCipHelper.addSpName(s);
        mockUrl = dpSPCipHelper.getString("ADB_DEBUG_MOCK_URL", "", s);
    }

    @Override
    public void onStorageChanged(String preferenceName, ProcessName process, String key) {
        // The store is fetched on every change notification, but only the mock key updates the
        // field. Storing an empty string turns the rewrite off.
        CipStorageCenter instance = CipStorageCenter.getInstance(ContextHolder.getContext(), preferenceName);
        if ("ADB_DEBUG_MOCK_URL".equals(key)) {
            mockUrl = instance.getString("ADB_DEBUG_MOCK_URL", "");
        }
    }

    /**
     * Removing all entries leaves the current mockUrl in effect.
     */
    @Override
    public void onAllRemoved(String s, ProcessName processName) {
    }

    @Override
    public Observable<Response2> intercept(RxInterceptor.Chain chain) {
        Request request = chain.request();
        if (!TextUtils.isEmpty(mockUrl)) {
            String urlOld = request.url();
            request = request.newBuilder().url(mockUrl + urlOld).build();
        }
        return chain.proceed(request);
    }
}
