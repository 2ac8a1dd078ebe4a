/*
 * Prefixes every outgoing request URL with a debug mock URL taken from the package's default
 * preferences. The constructor registers this instance as a storage listener and then loads the
 * starting value. onStorageChanged refreshes the value when its key changes, and intercept reads
 * it again for each request. An empty value leaves requests unchanged.
 */
package com.sankuai.meituan.common.net.okhttp;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.cipstorage.CipStorageCenter;
import com.meituan.android.cipstorage.CipStorageSpReader;
import com.meituan.android.cipstorage.ProcessName;
import com.meituan.android.cipstorage.StorageChangeListener;
import com.meituan.android.singleton.ContextHolder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 拦截器： 调试阶段，允许adb设置mockUrl
 */
public class AdbMockUrlInterceptor implements StorageChangeListener, Interceptor {

    /**
     * An empty string means no mock. The storage callback replaces it while intercept reads it for
     * each request.
     */
    private String mockUrl;

    public AdbMockUrlInterceptor(Context context) {
        String spName = ContextHolder.getContext().getPackageName() + "_preferences";;
        CipStorageCenter foundationCipStorage = CipStorageCenter.getDefault(ContextHolder.getContext());
        // The listener is registered before the first read, so later edits to the key reach
        // mockUrl without building a new interceptor.
        foundationCipStorage.addListener(this);
        CipStorageSpReader cipStorageCenter = CipStorageSpReader.from(foundationCipStorage);
        cipStorageCenter.addSpName(spName);
        mockUrl = cipStorageCenter.getString("ADB_DEBUG_MOCK_URL", "", spName);
    }


    @Override
    public void onStorageChanged(String spName, ProcessName processName, String key) {
        CipStorageCenter cipStorageCenter = CipStorageCenter.getInstance(ContextHolder.getContext(), spName);

        if ("ADB_DEBUG_MOCK_URL".equals(key)) {
            // Reads from the storage instance of the preferences file that reported the change.
            // Any other key leaves the current value in place.
            mockUrl = cipStorageCenter.getString("ADB_DEBUG_MOCK_URL", "");
        }
    }

    @Override
    public void onAllRemoved(String s, ProcessName processName) {

    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (!TextUtils.isEmpty(mockUrl)) {
            String originalUrl = request.urlString();
            String newUrl = mockUrl + originalUrl;
            request = request.newBuilder().url(newUrl).build();
        }
        return chain.proceed(request);
    }

}
