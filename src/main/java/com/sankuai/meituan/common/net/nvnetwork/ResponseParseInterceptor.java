/*
 * Tags each request with a host-plus-path command name, decides from the request's headers how its
 * response should be parsed, then maps the response to set a result code. A 2xx response with a
 * body, the default parse type and parsing left on has its body decoded by ResponseCodeParser into
 * the result code; other responses keep their status code, except empty 2xx bodies, which get the
 * unknown code.
 */
package com.sankuai.meituan.common.net.nvnetwork;

import android.text.TextUtils;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.RxInterceptor;
import com.dianping.nvnetwork.Response2;
import com.sankuai.meituan.common.net.ResponseCodeParser;
import com.squareup.okhttp.MediaType;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;

import rx.Observable;

/**
 * Response 层面的拦截器
 * 支持解析不同的格式，如thrift
 */
public class ResponseParseInterceptor implements RxInterceptor {

    @Override
    public Observable<Response2> intercept(RxInterceptor.Chain chain) {
        return execute(chain);
    }

    private Observable<Response2> execute(RxInterceptor.Chain chain) {
        Request request = chain.request();

        String urlStr = request.url();
        // A URL that fails to parse leaves the request without a command name rather than failing
        // it.
        if (!TextUtils.isEmpty(urlStr)) {
            URL url = null;
            try {
                url = new URL(urlStr);
            } catch (MalformedURLException e) {
            }
            if (url != null) {
                String apiName = url.getHost() + url.getPath();
                request = request.newBuilder().catCommand(apiName).build();
            }
        }

        // 1: 默认, 2: thrift, 3: html
        int requestParseType = 1;
        final boolean parse;
        HashMap<String, String> headers = request.headers();
        if (headers != null) {
            String contenTypeHeader = headers.get("Content-Type");
            if (!TextUtils.isEmpty(contenTypeHeader)) {
                // Thrift must match exactly, ignoring case, so "application/x-thrift;
                // charset=utf-8" stays type 1; HTML needs only a substring, so "text/html;
                // charset=utf-8" is type 3.
                if (contenTypeHeader.equalsIgnoreCase("application/x-thrift")) {
                    requestParseType = 2;
                } else if (contenTypeHeader.toUpperCase().contains("html".toUpperCase())) {
                    requestParseType = 3;
                }
            }
            String parseKey = headers.get("parse");
            if (!TextUtils.isEmpty(parseKey)) {
                // Only "false" in any case disables parsing; any other non-empty value, such as
                // "no", leaves it on.
                parse = !"false".equalsIgnoreCase(parseKey);
            } else {
                parse = true;
            }
        } else {
            parse = true;
        }

        final int responseParseType = requestParseType;
        return chain.proceed(request).map(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parse((Response2) o);
            }

            public Response2 parse(Response2 o) {
                return parseResponse(o, parse, responseParseType);
            }
        });
    }

    private Response2 parseResponse(Response2 response, boolean parse, int parseType) {
        int resultCode = response.statusCode();
        byte[] obj = response.result();
        if (obj == null || obj.length == 0) {
            // An empty or missing body turns a 2xx status, such as 204, into the unknown code;
            // non-2xx statuses are kept as they are.
            if (2 == resultCode / 100) {
                resultCode = ResponseCodeParser.getUnknownCode();
            }
        }
        if (2 == resultCode / 100 && parseType == 1 && parse) {
            String type = response.headers().get("Content-Type");
            MediaType mediaType = !TextUtils.isEmpty(type) ? MediaType.parse(type) : null;
            // UTF-8 is the fallback when the response has no Content-Type or its media type names
            // no charset.
            Charset charSet = Charset.forName("UTF-8");
            if (mediaType != null) {
                charSet = mediaType.charset(charSet);
            }
            resultCode = ResponseCodeParser.parseBody(obj, charSet, response.headers().get("Content-Encoding"));
        }
        return response.newBuilder().resultCode(resultCode).build();
    }

}
