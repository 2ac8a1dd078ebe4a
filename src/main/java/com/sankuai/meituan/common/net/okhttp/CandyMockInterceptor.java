/*
 * Adds debug mock routing on top of OkCandyInterceptor, driven by a mock URL prefix and two flags
 * read from the app's preference file. When mockUrl prefixes the request URL, the prefix is
 * stripped, candy processing runs on the bare URL, and the prefix is put back. Otherwise, when
 * either flag is on and the matching header holds a host, that host stands in for the real one
 * during processing and is then restored. All other requests go to candyInterceptor. The
 * constructor loads the three values, and onStorageChanged keeps them current.
 */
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
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CandyMockInterceptor implements StorageChangeListener, Interceptor {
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
        // Registering this listener routes later storage edits to onStorageChanged, so toggling a
        // switch takes effect without recreating the interceptor.
        foundationCipStorage.addListener(this);
        CipStorageSpReader cipStorageCenter = CipStorageSpReader.from(foundationCipStorage);
        cipStorageCenter.addSpName(spName);
        dianpingMockEnable = cipStorageCenter.getBoolean("dianping_mock_enable", false, spName);
        meituanPortmEnable = cipStorageCenter.getBoolean("enable_meituan_portm", false, spName);
        mockUrl = cipStorageCenter.getString("ADB_DEBUG_MOCK_URL", "", spName);
    }

    private boolean dianpingMockEnable;

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // 调试开关 在线调试
        if (!TextUtils.isEmpty(mockUrl)) {
            String originalUrl = request.urlString();
            if (originalUrl.startsWith(mockUrl)) {
                String removeMockUrl = originalUrl.substring(mockUrl.length());
                request = request.newBuilder().url(removeMockUrl).build();
                request = applyCandyProcessing(request);
                // The prefix is re-attached to the processed URL, so candy's changes travel behind
                // the mock address; this path never calls candyInterceptor.
                request = request.newBuilder().url(mockUrl +request.urlString()).build();
                return chain.proceed(request);
            }
        }

        // The mock-URL path above takes priority; when both flags are on, the MKOriginHost header
        // is the one read.
        if(dianpingMockEnable || meituanPortmEnable){
            // 点评和美团mock
            // 先用mock头中的host进行candy处理，处理后再恢复原host
            String mockHeaderName = dianpingMockEnable? "MKOriginHost":"Portm-Target";
            String mockOriginHost = request.header(mockHeaderName);
            if (TextUtils.isEmpty(mockOriginHost)) {
                // Without the header there is no real host to process against, so the request is
                // handled normally.
                return candyInterceptor.intercept(chain);
            }
            HttpUrl originalUrl = request.httpUrl();
            request = request.newBuilder().url(originalUrl.newBuilder().host(mockOriginHost).build()).build();
            request = applyCandyProcessing(request);
            // The host from before the swap is restored on the processed URL. The request still
            // goes to the mock server, while candy's result was computed for the real host.
            request = request.newBuilder().url(request.httpUrl().newBuilder().host(originalUrl.host()).build()).build();
            return chain.proceed(request);
        }else{
           return candyInterceptor.intercept(chain);
        }
    }

    /**
     * Collects the user agent, content type, all headers and the body, then passes them to the
     * CandyUtils processor for the method. A null result leaves the request unchanged; otherwise
     * the request is re-pointed at the returned URI, and each entry the processor put in
     * extraParams is added as a header.
     */
    private Request applyCandyProcessing(Request request) throws IOException {

        URI mockUri = null;
        final Map<String, String> extraParams = new HashMap<>();
        final HashMap<String, String> extraHeaders = new HashMap<String, String>();

        String userAgent = request.header("User-Agent");
        String contentTypeHeader = "";
        RequestBody body = request.body();
        if (body != null) {
            MediaType bodyMediaType = body.contentType();
            if (bodyMediaType != null) {
                contentTypeHeader = bodyMediaType.toString();
            }
        }
        // The body's media type wins; the Content-Type header is the fallback and can itself be
        // null.
        if (TextUtils.isEmpty(contentTypeHeader)) {
            contentTypeHeader = request.header("Content-Type");
        }

        // Headers are keyed by name, so for a repeated header only the last value survives.
        copyHeaders(extraHeaders, request);

         if (request.method().equalsIgnoreCase("post")) {
            okio.Buffer ocb = new okio.Buffer();
            request.body().writeTo(ocb);
            byte[] bodybyte = ocb.readByteArray();

            mockUri = CandyUtils.candyProcessorPost(
                    context, request.uri(), bodybyte, userAgent, contentTypeHeader, extraParams, extraHeaders);
            // The body was drained into the buffer, so it is rebuilt from the same bytes to keep
            // it sendable downstream.
            request = request.newBuilder().post(RequestBody.create(request.body().contentType(), bodybyte)).build();
        } else if (request.method().equalsIgnoreCase("get")) {
            mockUri = CandyUtils.candyProcessorGet(
                    context, request.uri(), userAgent, contentTypeHeader, extraParams);

        } else {
            byte[] bodyBytes = null;
            // Empty bodies and those of unknown length (contentLength -1) are passed as null.
            if(request.body() != null && request.body().contentLength() > 0){
                okio.Buffer ocb = new okio.Buffer();
                request.body().writeTo(ocb);
                bodyBytes = ocb.readByteArray();
            }
            mockUri = CandyUtils.candyProcessorOther(
                    context, request.uri(), bodyBytes, userAgent, contentTypeHeader, extraParams, request.method(), extraHeaders);
        }
        if(mockUri != null){
            // 如果candy的url结果不为空的话，拔掉重建原来的Request
            Request.Builder requestBuilder = request.newBuilder().url(URI.create(mockUri.toASCIIString()).toURL());
            Iterator<Map.Entry<String, String>> params = extraParams.entrySet().iterator();
            while (params.hasNext()) {
                Map.Entry<String, String> entry = params.next();
                // addHeader appends, so a name already on the request gets a second value instead
                // of being replaced.
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
            request = requestBuilder.build();
        }
        return request;
    }

    private void copyHeaders(Map<String, String> extraHeaders, Request httpRequest) {
        int count = httpRequest.headers().size();
        for (int i = 0; i < count; i++) {
            extraHeaders.put(httpRequest.headers().name(i), httpRequest.headers().value(i));
        }
    }

    private String mockUrl;
    private boolean meituanPortmEnable;


    /**
     * Re-reads only the changed key from the store named by spName, and ignores other keys. An
     * empty ADB_DEBUG_MOCK_URL turns the mock-URL path off again.
     */
    @Override
    public void onStorageChanged(String spName, ProcessName processName, String key) {
        CipStorageCenter cipStorageCenter = CipStorageCenter.getInstance(ContextHolder.getContext(), spName);
        if ("dianping_mock_enable".equals(key)) {
            dianpingMockEnable = cipStorageCenter.getBoolean("dianping_mock_enable", false);
        } else if ("enable_meituan_portm".equals(key)) {
            meituanPortmEnable = cipStorageCenter.getBoolean("enable_meituan_portm", false);
        } else if ("ADB_DEBUG_MOCK_URL".equals(key)) {
            mockUrl = cipStorageCenter.getString("ADB_DEBUG_MOCK_URL", "");
        }

    }

    /**
     * Clearing a store leaves the cached flags and mock URL as they were.
     */
    @Override
    public void onAllRemoved(String s, ProcessName processName) {

    }

}
