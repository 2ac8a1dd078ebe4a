package com.sankuai.meituan.common.net.nvnetwork;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.nvnetwork.Request;
import com.meituan.android.common.candy.CandyUtils;
import com.sankuai.meituan.retrofit2.HttpUrl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *
 * 传递requestheader和body给candy
 * 基于不同的method作相应的candy处理
 * 这里需要注意的是，body不仅仅要传递给candy, 还有传递给真正的request
 */
public class CandyInterceptor implements com.dianping.nvnetwork.m {

    private final Context context;

    public CandyInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public rx.d<com.dianping.nvnetwork.l> a(com.dianping.nvnetwork.m.a chain) {
        try {
            Request request = chain.a();
            Map<String, String> responseHeaders = new HashMap<String, String>();
            HashMap<String, String> requestHeaders = request.g();
            String userAgent = request.g().get("User-Agent");
            String contentType = request.g().get("Content-Type");
            URI result = null;

            HttpUrl httpUrl = HttpUrl.parse(request.d());
            URI uri = httpUrl.uri();
            // The method match ignores case.
            if (request.f().equalsIgnoreCase("post")) {
                okio.c buffer = new okio.c();
                buffer.a(request.i());
                // The body stream is consumed by buffering, so it is put back as a
                // ByteArrayInputStream. Without that, the forwarded request would carry an empty
                // body.
                byte[] body = buffer.v();
                result = CandyUtils.candyProcessorPost(context, uri, body, userAgent, contentType, responseHeaders,
                        requestHeaders);
                request = request.b().input(new ByteArrayInputStream(body)).build();
            } else if (request.f().equalsIgnoreCase("get")) {
                // GET passes no body and no request headers.
                result = CandyUtils.candyProcessorGet(context, uri, userAgent, contentType, responseHeaders);
            } else {
                byte[] body = null;
                String contentLength = request.g().get("Content-Length");
                // Other methods read the body only when Content-Length parses to a positive
                // number. A missing, zero or unparsable length passes a null body and leaves the
                // stream untouched.
                if (!TextUtils.isEmpty(contentLength)) {
                    try {
                        long rawBodyLength = Long.parseLong(contentLength);
                        if (rawBodyLength > 0) {
                            okio.c buffer = new okio.c();
                            buffer.a(request.i());
                            body = buffer.v();
                            request = request.b().input(new ByteArrayInputStream(body)).build();

                        }
                    } catch (NumberFormatException e) {
                        //ignore
                    }
                }
                result = CandyUtils.candyProcessorOther(context, uri, body, userAgent, contentType, responseHeaders, request.f(), requestHeaders);
            }
            // A null result forwards the request unchanged apart from the rebuilt body.
            if (result == null){
                return chain.a(request);
            } else {
                Request.Builder builder = request.b().url(URI.create(result.toASCIIString()).toURL().toString());

                // Headers that the Candy call placed into responseHeaders are added to the
                // outgoing request.
                Iterator<Map.Entry<String, String>> iterator = responseHeaders.entrySet().iterator();
                while(iterator.hasNext()){
                    Map.Entry<String, String> entry = iterator.next();
                    builder.addHeaders(entry.getKey(), entry.getValue());
                }
                return chain.a(builder.build());
            }
        } catch (IOException e) {
            // A buffering IOException is emitted as a response with status -1 carrying the
            // exception, not thrown.
            return rx.d.a(new com.dianping.nvnetwork.l.a().b(-1).a(e).a());
        }
    }
}
