/*
 * Switches plain-HTTP requests to api.service.example onto HTTPS before passing them on; requests
 * to other hosts, or ones already on HTTPS, go through unchanged.
 */
package com.sankuai.meituan.common.net.okhttp;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class HttpsUpgradeInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (request.url().getHost().equals("api.service.example") && !request.uri().getScheme().equals("https")) {
            String url = chain.request().urlString();
            url = url.replaceFirst("^http:", "https:");

            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }
}
