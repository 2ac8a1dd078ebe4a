/*
 * A Retrofit call factory that sends each request to one of two OkHttp call factories built from
 * clones of the given client. One clone allows HTTP/2; the other is limited to HTTP/1.1 and
 * SPDY/3. Requests whose URL starts with a whitelist entry use the HTTP/2 factory, and all others
 * use the HTTP/1 factory. Both clones have their proxy set to null.
 */
package com.sankuai.meituan.common.net.okhttp;

import android.text.TextUtils;

import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

public class HttpProtocolCallFactory extends OkHttpCallFactory {

    public static HttpProtocolCallFactory create(OkHttpClient client) {
        return new HttpProtocolCallFactory(client);
    }

    /**
     * Static and shared by all instances. While it is null or empty, every request goes to
     * http1Factory.
     */
    private static String[] urlWhitelist;

    private OkHttpCallFactory http1Factory;
    private OkHttpCallFactory http2Factory;

    private HttpProtocolCallFactory(OkHttpClient client) {
        if (client == null) {
            throw new NullPointerException("client == null");
        }
        final List<Protocol> disableHttp2 = new ArrayList<>();
        disableHttp2.add(Protocol.HTTP_1_1);
        disableHttp2.add(Protocol.SPDY_3);
        // The client is cloned so the protocol and proxy settings do not change the caller's
        // client.
        http1Factory = OkHttpCallFactory.create(
                client.clone()
                        .setProtocols(disableHttp2)
                        .setProxy((Proxy) null)
        );

        final List<Protocol> enableHttp2 = new ArrayList<>();
        enableHttp2.add(Protocol.HTTP_1_1);
        enableHttp2.add(Protocol.SPDY_3);
        enableHttp2.add(Protocol.HTTP_2);
        http2Factory = OkHttpCallFactory.create(
                client.clone()
                        .setProtocols(enableHttp2)
                        .setProxy((Proxy) null)
        );
    }

    @Override
    public RawCall get(Request request) {
        if (matchesUrlWhitelist(request)) {
            return http2Factory.get(request);
        } else {
            return http1Factory.get(request);
        }
    }

    /**
     * A plain prefix check on the raw URL string that returns at the first match. An empty URL
     * never matches.
     */
    private static boolean matchesUrlWhitelist(Request request) {
        if (urlWhitelist != null && urlWhitelist.length > 0 && !TextUtils.isEmpty(request.url())) {
            for (String url : urlWhitelist) {
                if (request.url().startsWith(url)) {
                    return true;
                }
            }
        }
        return false;
    }
}
