/*
 * Sets one User-Agent, fixed at construction, on each request that passes through.
 */
package com.sankuai.meituan.common.net.okhttp;

import android.text.TextUtils;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

/** The okhttp twin of the NV UserAgentInterceptor: requests go with the app's User-Agent. */
public class UserAgentInterceptor implements Interceptor {
    private final String userAgent;

    public UserAgentInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // A null or empty agent leaves the request as it came, keeping whatever User-Agent it
        // already had.
        if (TextUtils.isEmpty(userAgent)) {
            return chain.proceed(chain.request());
        }
        // header() replaces any User-Agent already present rather than adding a second one.
        return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
    }
}
