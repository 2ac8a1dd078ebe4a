package com.sankuai.meituan.common.net.okhttp;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.cipstorage.CipStorageCenter;
import com.meituan.android.cipstorage.CipStorageSpReader;
import com.meituan.android.cipstorage.ProcessName;
import com.meituan.android.cipstorage.StorageChangeListener;
import com.meituan.android.common.candy.CandyUtils;
import com.meituan.android.common.candy.OkCandyInterceptor;
import com.meituan.android.singleton.ContextHolder;
import com.squareup.okhttp.s;
import com.squareup.okhttp.t;
import com.squareup.okhttp.u;
import com.squareup.okhttp.x;
import com.squareup.okhttp.y;
import com.squareup.okhttp.z;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Runs candy processing on the real target URL or host, even when a mock prefix or mock host is in
 * use.
 */
public class CandyMockInterceptor implements StorageChangeListener, t {
    private OkCandyInterceptor candyInterceptor;

    private Context context;

    /**
     * candy 拦截器，调试时支持点评mock、portm和adb mockUrl
     */
    public CandyMockInterceptor(Context context) {
        this.context = context;
        candyInterceptor = new OkCandyInterceptor(context);
        String spName = ContextHolder.getContext().getPackageName() + "_preferences";;
        CipStorageCenter foundationCipStorage = CipStorageCenter.getDefault(ContextHolder.getContext());
        foundationCipStorage.addListener(this);
        CipStorageSpReader cipStorageCenter = CipStorageSpReader.from(foundationCipStorage);
        cipStorageCenter.addSpName(spName);
        dianpingMockEnable = cipStorageCenter.getBoolean("dianping_mock_enable", false, spName);
        meituanPortmEnable = cipStorageCenter.getBoolean("enable_meituan_portm", false, spName);
        mockUrl = cipStorageCenter.getString("ADB_DEBUG_MOCK_URL", "", spName);
    }

    private boolean dianpingMockEnable;

    @Override
    public z intercept(t.a chain) throws IOException {
        x request = chain.a();
        // 调试开关 在线调试
        if (!TextUtils.isEmpty(mockUrl)) {
            String originalUrl = request.d();
            // The URL already carries the mock prefix. It is stripped so candy processing sees the
            // real URL, then put back in front of the processed URL.
            if (originalUrl.startsWith(mockUrl)) {
                String removeMockUrl = originalUrl.substring(mockUrl.length());
                request = request.h().a(removeMockUrl).a();
                request = applyCandyProcessing(request);
                request = request.h().a(mockUrl +request.d()).a();
                return chain.a(request);
            }
        }

        // When both switches are on, the dianping header wins. The host is swapped to the header's
        // value for processing, and the original host is restored afterwards.
        if(dianpingMockEnable || meituanPortmEnable){
            // 点评和美团mock
            // 先用mock头中的host进行candy处理，处理后再恢复原host
            String mockHeaderName = dianpingMockEnable? "MKOriginHost":"Portm-Target";
            String mockOriginHost = request.a(mockHeaderName);
            s originalUrl = request.a();
            request = request.h().a(originalUrl.p().b(mockOriginHost).c()).a();
            request = applyCandyProcessing(request);
            request = request.h().a(request.a().p().b(originalUrl.g()).c()).a();
            return chain.a(request);
        }else{
           // With no mock setting, the plain candy interceptor handles the chain unchanged.
           return candyInterceptor.intercept(chain);
        }
    }

    private x applyCandyProcessing(x request) throws IOException {

        URI mockUri = null;
        final Map<String, String> extraParams = new HashMap<>();
        final HashMap<String, String> extraHeaders = new HashMap<String, String>();

        String userAgent = request.a("User-Agent");
        String contentTypeHeader = "";
        y body = request.g();
        if (body != null) {
            u bodyMediaType = body.contentType();
            if (bodyMediaType != null) {
                contentTypeHeader = bodyMediaType.toString();
            }
        }
        // The body's own media type is preferred, and the Content-Type header is the fallback.
        if (TextUtils.isEmpty(contentTypeHeader)) {
            contentTypeHeader = request.a("Content-Type");
        }

        copyHeaders(extraHeaders, request);

         // The method is compared case-insensitively. The POST body is buffered and rebuilt from
         // the same bytes, so what is sent matches what was processed.
         if (request.e().equalsIgnoreCase("post")) {
            okio.c ocb = new okio.c();
            request.g().writeTo(ocb);
            byte[] bodybyte = ocb.v();

            mockUri = CandyUtils.candyProcessorPost(
                    context, request.c(), bodybyte, userAgent, contentTypeHeader, extraParams, extraHeaders);
            request = request.h().a(y.create(request.g().contentType(), bodybyte)).a();
        } else if (request.e().equalsIgnoreCase("get")) {
            mockUri = CandyUtils.candyProcessorGet(
                    context, request.c(), userAgent, contentTypeHeader, extraParams);

        } else {
            byte[] bodyBytes = null;
            // The body is read only when its length is known and above zero. Otherwise null bytes
            // are passed.
            if(request.g() != null && request.g().contentLength() > 0){
                okio.c ocb = new okio.c();
                request.g().writeTo(ocb);
                bodyBytes = ocb.v();
            }
            mockUri = CandyUtils.candyProcessorOther(
                    context, request.c(), bodyBytes, userAgent, contentTypeHeader, extraParams, request.e(), extraHeaders);
        }
        // A null mockUri keeps the request as it is. Otherwise the URL is replaced and each
        // extraParams entry is applied to the rebuilt request.
        if(mockUri != null){
            // 如果candy的url结果不为空的话，拔掉重建原来的Request
            x.a requestBuilder = request.h().a(URI.create(mockUri.toASCIIString()).toURL());
            Iterator<Map.Entry<String, String>> params = extraParams.entrySet().iterator();
            while (params.hasNext()) {
                Map.Entry<String, String> entry = params.next();
                requestBuilder.b(entry.getKey(), entry.getValue());
            }
            request = requestBuilder.a();
        }
        return request;
    }

    /**
     * A header name that appears more than once keeps only its last value, because later puts
     * overwrite earlier ones in the map.
     */
    private void copyHeaders(Map<String, String> extraHeaders, x httpRequest) {
        int count = httpRequest.f().a();
        for (int i = 0; i < count; i++) {
            extraHeaders.put(httpRequest.f().a(i), httpRequest.f().b(i));
        }
    }

    private String mockUrl;
    private boolean meituanPortmEnable;


    @Override
    public void onStorageChanged(String spName, ProcessName processName, String key) {
        // Each key updates only its own field, and a removed value falls back to false or empty.
        CipStorageCenter cipStorageCenter = CipStorageCenter.getInstance(ContextHolder.getContext(), spName);
        if ("dianping_mock_enable".equals(key)) {
            dianpingMockEnable = cipStorageCenter.getBoolean("dianping_mock_enable", false);
        } else if ("enable_meituan_portm".equals(key)) {
            meituanPortmEnable = cipStorageCenter.getBoolean("enable_meituan_portm", false);
        } else if ("ADB_DEBUG_MOCK_URL".equals(key)) {
            mockUrl = cipStorageCenter.getString("ADB_DEBUG_MOCK_URL", "");
        }

    }

    @Override
    public void onAllRemoved(String s, ProcessName processName) {

    }

}
