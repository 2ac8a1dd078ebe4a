/*
 * Attaches a "siua" header to each request, built from the bytes MTGuard.userIdentification
 * returns for the application context, with CJK ideographs and parentheses stripped out.
 */
package com.sankuai.meituan.common.net.okhttp;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.mtguard.MTGuard;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class SiuaHeaderInterceptor implements Interceptor {

    private Context context;

    public SiuaHeaderInterceptor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static String bytesToCleanString(byte[] siua) {
        // Null bytes yield an empty string; otherwise the bytes are decoded with the platform
        // default charset.
        return siua == null ? "" : stripChinese(new String(siua));
    }

    // Removes CJK ideographs and parentheses from the value
    public static String stripChinese(String str) {
        return TextUtils.isEmpty(str) ? "" : str.replaceAll("[(\\u4e00-\\u9fa5)]", "");
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // The identification is fetched on every request rather than cached, and the header is
        // added even when the cleaned value is empty.
        byte[] siua = MTGuard.userIdentification(context);
        String uid = bytesToCleanString(siua);
        request = request.newBuilder().addHeader("siua", uid).build();
        return chain.proceed(request);
    }
}
