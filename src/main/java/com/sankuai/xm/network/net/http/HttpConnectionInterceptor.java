/*
 * Final step of the HTTP interceptor chain: it performs the request with HttpHelper and converts
 * the helper's result into a NetworkResponse. The method code stored in the request's status-code
 * field selects GET, POST, PUT or DELETE, and response headers are flattened to one value per
 * name.
 */
package com.sankuai.xm.network.net.http;

import android.text.TextUtils;

import com.sankuai.xm.network.httpurlconnection.HttpHelper;
import com.sankuai.xm.network.net.NetResponse;
import com.sankuai.xm.network.net.NetworkResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpConnectionInterceptor implements Interceptor {

    @Override
    public NetworkResponse intercept(InterceptorChain chain) throws Exception {

        NetResponse request = chain.request();

        // Timeouts are stored as long and narrowed to int for HttpHelper.
        int readTimeout = (int) request.getReadTimeout();
        int connectTimeout = (int) request.getConnectTimeout();

        HttpHelper.Response2 resp = null;

        // 0:GET 1:POST 2:PUT 3:DELETE
        switch (request.getStatusCode()) {
            case 0:
                resp = HttpHelper.get(request.getUrl(), request.getHeaders(),
                        readTimeout, connectTimeout);
                break;
            case 1:
                // A null body is sent as an empty string, so POST and PUT always pass a body
                // argument.
                resp = HttpHelper.post(request.getUrl(),
                        request.getBody() == null ? "" : request.getBody(),
                        request.getHeaders(), readTimeout, connectTimeout);
                break;
            case 2:
                resp = HttpHelper.put(request.getUrl(),
                        request.getBody() == null ? "" : request.getBody(),
                        request.getHeaders(), readTimeout, connectTimeout);
                break;
            case 3:
                resp = HttpHelper.delete(request.getUrl(), request.getHeaders(),
                        readTimeout, connectTimeout);
                break;
        }

        NetworkResponse networkResponse = new NetworkResponse();
        networkResponse.setStatusCode(resp.getHttpCode());
        networkResponse.setBody(resp.getContentType());
        networkResponse.setError(resp.getBody());
        networkResponse.setContentLength(resp.getContentLength());
        networkResponse.setProtocolType(!TextUtils.isEmpty(request.getUrl()) && request.getUrl().startsWith("https://") ? 8 :
                (!TextUtils.isEmpty(request.getUrl()) && request.getUrl().startsWith("http://") ? 0 : 0));
        // Only the first value of each header name is kept, and names whose value list is null or
        // empty are dropped. Example: Set-Cookie [a, b] becomes Set-Cookie a.
        if (resp.getHeaders() != null) {
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> entry : resp.getHeaders().entrySet()) {
                if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                    headers.put(entry.getKey(), entry.getValue().get(0));
                }
            }
            networkResponse.setHeaders(headers);
        }

        return networkResponse;
    }
}
