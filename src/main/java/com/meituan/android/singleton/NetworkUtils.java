/*
 * Static helpers for the HTTP clients. They build a User-Agent string from device and app fields,
 * escape non-ASCII field values, and change a given OkHttpClient and return the same instance so
 * calls can be chained. The debug logger, HTTPS upgrade interceptor and certificate pinning are
 * each added only when their build flag is set.
 */
package com.meituan.android.singleton;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.meituan.android.base.BaseConfig;
import com.sankuai.meituan.BuildFlags;
import com.sankuai.meituan.common.net.okhttp.HttpsUpgradeInterceptor;
import com.sankuai.meituan.common.net.okhttp.LoggingInterceptor;
import com.squareup.okhttp.CertificatePinner;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class NetworkUtils {

    /**
     * 构造User-Agent
     *
     * @return 构造好的User-Agent
     */
    public static final String getUserAgent() {
        String mUserAgentFormat = "AppClient /%s";
        // Ten fields are joined by '-', except height and width, which are joined by 'x' with
        // height first. Numeric fields are written as they are; string fields are escaped only
        // when they hold characters outside printable ASCII.
        String ua = String.format(
                "%s-%s-%s-%sx%s-%s-%s-%s-%s-%s",
                encodeIfNeeded(Build.BRAND),
                encodeIfNeeded(Build.VERSION.RELEASE),
                encodeIfNeeded(Build.MODEL),
                String.valueOf(BaseConfig.height),
                String.valueOf(BaseConfig.width),
                String.valueOf(BaseConfig.densityDpi),
                encodeIfNeeded(BaseConfig.versionName),
                String.valueOf(BaseConfig.versionCode),
                encodeIfNeeded(BaseConfig.deviceId),
                encodeIfNeeded(BaseConfig.channel));

        return String.format(mUserAgentFormat, ua);
    }


    static boolean isNonAscii(String str) {
        int len = str.length();

        for (int i = 0; i < len; i++) {
            char codePoint = str.charAt(i);

            // Any char at or below 0x1F or at or above 0x7F triggers encoding, so control
            // characters and DEL do so as well as non-ASCII text.
            if (codePoint <= '\u001f' || codePoint >= '\u007f') {
                return true;
            }
        }

        return false;
    }

    static String encodeIfNeeded(String str) {

        String result = str;

        // Null or empty values are returned unchanged. A value like "é" becomes "%C3%A9", and if
        // encoding throws, the field becomes an empty string.
        if (!TextUtils.isEmpty(result) && isNonAscii(result)) {
            try {
                result = URLEncoder.encode(str, "UTF-8");
            } catch (Exception e) {
                result = "";
            }
        }

        return result;
    }

    /** 添加Debug拦截器，用于调试 */
    static OkHttpClient addDebugInterceptor(OkHttpClient client) {
        // insert Debug interceptor
        if (BuildFlags.DEBUG) {
            LoggingInterceptor interceptor = new LoggingInterceptor();
            // This interceptor is added only when BuildFlags.DEBUG is true.
            interceptor.setLevel(LoggingInterceptor.Level.BODY);
            client.interceptors().add(interceptor);
        }
        return client;
    }

    /** 设置支持的protocol，主要是添加 spdy 支持 */
    static OkHttpClient setProtocols(OkHttpClient client) {
        // The list replaces the client's protocols, so HTTP/1.1 and SPDY/3 are the only ones
        // offered.
        List<Protocol> protocols = new ArrayList<Protocol>();
        protocols.add(Protocol.HTTP_1_1);
        protocols.add(Protocol.SPDY_3);
        client.setProtocols(protocols);
        return client;
    }

    static OkHttpClient addStatInterceptor(OkHttpClient client, Context context) {
        if (BuildFlags.ENABLE_STAT_INTERCEPTOR) {
            // The interceptor added under this flag is the HTTPS upgrade one; the context argument
            // is not used.
            HttpsUpgradeInterceptor interceptor = new HttpsUpgradeInterceptor();
            client.interceptors().add(interceptor);
        }
        return client;
    }

    static OkHttpClient addCertificatePinner(OkHttpClient client) {
        // pin the api host
        if (BuildFlags.ENABLE_CERT_PINNING) {
            // When the pinning flag is set, one host is pinned to one SHA-1 pin; other hosts get
            // no pin.
            CertificatePinner certificatePinner = new CertificatePinner.Builder().add("api.example", "sha1/tFVQFINFH+6MoKEM9a/eOkxeEVk=").build();
            client.setCertificatePinner(certificatePinner);
        }
        return client;
    }
}
