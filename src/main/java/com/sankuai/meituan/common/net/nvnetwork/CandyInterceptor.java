/*
 * Passes each request's URI, headers and, where there is one, its body to CandyUtils. When
 * CandyUtils returns a URI, the request is sent to that URI with every entry of responseHeaders
 * added to it. POST bodies are always read, other non-GET bodies only when Content-Length parses
 * to a positive number, and GET sends none. Reading drains the input stream, so the bytes are put
 * back as a ByteArrayInputStream in a rebuilt request. A null result forwards the request
 * unchanged, and an IOException becomes a Response2 with status code -1 that carries the error.
 */
package com.sankuai.meituan.common.net.nvnetwork;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.RxInterceptor;
import com.dianping.nvnetwork.Response2;
import com.meituan.android.common.candy.CandyUtils;
import com.sankuai.meituan.retrofit2.HttpUrl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rx.Observable;

/**
 *
 * 传递requestheader和body给candy
 * 基于不同的method作相应的candy处理
 * 这里需要注意的是，body不仅仅要传递给candy, 还有传递给真正的request
 */
public class CandyInterceptor implements RxInterceptor {

    private final Context context;

    public CandyInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Response2> intercept(RxInterceptor.Chain chain) {
        try {
            Request request = chain.request();
            // Starts empty and is passed to CandyUtils. Whatever entries it holds afterwards are
            // added to the outgoing request as headers.
            Map<String, String> responseHeaders = new HashMap<String, String>();
            HashMap<String, String> requestHeaders = request.headers();
            String userAgent = request.headers().get("User-Agent");
            String contentType = request.headers().get("Content-Type");
            URI result = null;

            HttpUrl httpUrl = HttpUrl.parse(request.url());
            URI uri = httpUrl.uri();
            // The match ignores case, so "POST" and "post" both take this branch.
            if (request.method().equalsIgnoreCase("post")) {
                okio.Buffer buffer = new okio.Buffer();
                // This reads the whole input into memory. The original stream has been read to its
                // end, which is why the same bytes must be restored below.
                buffer.readFrom(request.input());
                byte[] body = buffer.readByteArray();
                result = CandyUtils.candyProcessorPost(context, uri, body, userAgent, contentType, responseHeaders,
                        requestHeaders);
                request = request.newBuilder().input(new ByteArrayInputStream(body)).build();
            } else if (request.method().equalsIgnoreCase("get")) {
                result = CandyUtils.candyProcessorGet(context, uri, userAgent, contentType, responseHeaders);
            } else {
                // body stays null when Content-Length is missing, unparseable, zero or negative.
                // For example, "0" or "abc" both pass null to candyProcessorOther and leave the
                // request stream untouched.
                byte[] body = null;
                String contentLength = request.headers().get("Content-Length");
                if (!TextUtils.isEmpty(contentLength)) {
                    try {
                        long rawBodyLength = Long.parseLong(contentLength);
                        if (rawBodyLength > 0) {
                            okio.Buffer buffer = new okio.Buffer();
                            buffer.readFrom(request.input());
                            body = buffer.readByteArray();
                            request = request.newBuilder().input(new ByteArrayInputStream(body)).build();

                        }
                    } catch (NumberFormatException e) {
                        //ignore
                    }
                }
                result = CandyUtils.candyProcessorOther(context, uri, body, userAgent, contentType, responseHeaders, request.method(), requestHeaders);
            }
            if (result == null){
                return chain.proceed(request);
            } else {
                // The returned URI is converted to ASCII and turned into a URL. A scheme with no
                // URL handler throws MalformedURLException, which is an IOException and ends in
                // the -1 response below.
                Request.Builder builder = request.newBuilder().url(URI.create(result.toASCIIString()).toURL().toString());

                Iterator<Map.Entry<String, String>> iterator = responseHeaders.entrySet().iterator();
                while(iterator.hasNext()){
                    Map.Entry<String, String> entry = iterator.next();
                    builder.addHeaders(entry.getKey(), entry.getValue());
                }
                return chain.proceed(builder.build());
            }
        } catch (IOException e) {
            // Only IOException becomes a response. Runtime exceptions from CandyUtils or URI
            // handling propagate to the caller.
            return Observable.just(new Response2.Builder().statusCode(-1).error(e).build());
        }
    }
}
