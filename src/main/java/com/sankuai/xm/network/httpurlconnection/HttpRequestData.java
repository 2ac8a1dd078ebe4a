/*
 * Holds one request's URL, headers and params, built only through create, which rejects an empty
 * URL and copies both maps.
 */
package com.sankuai.xm.network.httpurlconnection;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpRequestData {
    private String url;
    private Map<String, String> headers;
    private Map<String, Object> params;

    private HttpRequestData() {
    }

    /**
     * Returns null for a null or empty URL; maps passed as null stay null, and others are copied
     * so later changes by the caller do not reach this object.
     */
    public static HttpRequestData create(String url, Map<String, String> headers, Map<String, Object> params) {
        if (TextUtils.isEmpty(url)) return null;

        HttpRequestData data = new HttpRequestData();
        data.url = url;
        if (headers != null) {
            data.headers = new HashMap<>(headers);
        }

        if (params != null) {
            data.params = new HashMap<>(params);
        }

        return data;
    }
}
