/*
 * Builds a JSON request for a URL from optional body parameters and headers, copying each entry in
 * through putParam and addHeader; setResponseListener sets the callback and returns the request
 * for chaining.
 */
package com.sankuai.xm.base;

import com.sankuai.xm.network.httpurlconnection.JsonRequest;
import com.sankuai.xm.network.httpurlconnection.RequestCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * A JSON request to the IM HTTP API with its body parameters and extra headers.
 */
public class CommonParamsRequest extends JsonRequest {
    public CommonParamsRequest(String url, Map<String, Object> params, Map<String, String> headers) {
        super(url);
        // Starts from a new empty map, and a null params or headers map simply adds nothing.
        setParams(new HashMap<String, Object>());
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                putParam(e.getKey(), e.getValue());
            }
        }
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                addHeader(e.getKey(), e.getValue());
            }
        }
    }

    public CommonParamsRequest setResponseListener(RequestCallback listener) {
        setRequestCallback(listener);
        return this;
    }
}
