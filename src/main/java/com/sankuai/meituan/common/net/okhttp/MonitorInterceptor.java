/*
 * Times each request and reports it once through the MonitorService from NetMonitor. Before
 * proceeding, it sizes the request and picks a parse type from the body content type and the
 * Accept header. Afterwards it reads the whole response body into memory and may let
 * ResponseCodeParser derive a code from it. It then calls pv or pv4 and returns a copy of the
 * response built on the buffered bytes, since the original body has been consumed.
 */
package com.sankuai.meituan.common.net.okhttp;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.monitor.MonitorService;
import com.sankuai.meituan.common.net.NetMonitor;
import com.sankuai.meituan.common.net.ResponseCodeParser;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.nio.charset.Charset;

public class MonitorInterceptor implements Interceptor {

    private final Context context;

    private final MonitorService monitor;

    public MonitorInterceptor(Context context) {
        this.context = context;
        this.monitor = NetMonitor.getInstance(this.context);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        return recordMetrics(chain);
    }

    /**
     * 将一些网络相关数据上报
     * @param chain 拦截器责任链
     * @return 正常返回数据
     * @throws IOException
     */
    private Response recordMetrics(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        String pageToken = request.url().getHost() + request.url().getPath();
        int schemeCode = ResponseCodeParser.getSchemeCode(request.url().getProtocol());
        int httpCode = 0;
        long startTime = System.currentTimeMillis();

        //统计请求头和请求数据大小
        long requestRawSize = request.body() == null ? 0 : request.body().contentLength();
        int requestHeaderSize = ResponseCodeParser.measureHeaders(request.headers());
        // Request size is header bytes plus body length plus URL bytes, e.g. 200 + 50 + 40 = 290.
        int requestSize = (int) (requestHeaderSize + requestRawSize + request.url().toString().getBytes().length);

        int parseType = 1; //1: 默认 2: thrift 3: html
        RequestBody requestBody = request.body();

        if (requestBody != null) {
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                if (contentType.toString().equalsIgnoreCase("application/x-thrift")) {
                    parseType = 2;
                } else if (contentType.toString().toUpperCase().contains("html".toUpperCase())) {
                    parseType = 3;
                }
            }
        }

        boolean needParse = true;

        // The Accept header is checked after the body type, so a match here overrides the parse
        // type set above.
        Headers headers = request.headers();
        if (headers != null) {
            String accept = headers.get("Accept");
            if (!TextUtils.isEmpty(accept)) {
                if (accept.equalsIgnoreCase("application/x-thrift")) {
                    parseType = 2;
                } else if (accept.toUpperCase().contains("html".toUpperCase())) {
                    parseType = 3;
                }
            }

            String parse = headers.get("parse");
            if (!TextUtils.isEmpty(parse)) {
                // Only a parse value of "false", in any case, turns parsing off.
                needParse = !parse.equalsIgnoreCase("false");
            }
        }


        Response response = null;
        // 执行网络请求
        response = chain.proceed(request);

        //统计http code
        httpCode = response.code();
        ResponseBody cloneResponseBody = response.body();

        // A 2xx without a body is recorded under the unknown code; the same check repeats below
        // for an empty body.
        if (cloneResponseBody == null && 2 == httpCode / 100) {
            httpCode = ResponseCodeParser.getUnknownCode();
        }

        //统计数据大小 这里通过缓存一份输入流，在解析的时候缓存的流同样使用
        byte[] responseData = null;
        try {
            // bytes() reads the whole body into memory, and the array is reused to rebuild the
            // body returned at the end. An OutOfMemoryError becomes StreamException, and any other
            // failure becomes ParseException2.
            responseData = cloneResponseBody.bytes();
        } catch (OutOfMemoryError e1) {
            throw new ResponseCodeParser.StreamException();
        } catch (Throwable throwable) {
            throw new ResponseCodeParser.ParseException2();
        }

        if ((responseData == null || responseData.length == 0) && 2 == httpCode / 100) {
            httpCode = ResponseCodeParser.getUnknownCode();
        }

        // Only 2xx responses with the default parse type and parsing not turned off are parsed,
        // and the parser's result replaces httpCode.
        if (2 == httpCode / 100 && parseType == 1 && needParse) {
            //统计内容编码类型

            MediaType mediaType = cloneResponseBody.contentType();
            // UTF-8 applies when the media type names no charset.
            Charset charset = Charset.forName("UTF-8");

            if (mediaType != null) {
                charset = mediaType.charset(charset);
            }

            String contentEncoding = response.header("Content-Encoding");
            httpCode = ResponseCodeParser.parseBody(
                    responseData,
                    charset,
                    contentEncoding
            );
        }

        int responseHeadersSize = ResponseCodeParser.measureHeaders(response.headers());
        int responseSize = (responseData == null ? 0 : responseData.length) + responseHeadersSize;

        int spendTime = (int) (System.currentTimeMillis() - startTime);

        // When the time is over the limit, a 2xx code, or one below -1000 or above 600, is
        // reported through pv4 as the network error code, with the real code as its last argument.
        // Any other code, and every request within the limit, goes through pv.
        if (ResponseCodeParser.isOverLimit(spendTime)) {
            if (2 == httpCode / 100 || httpCode < -1000 || httpCode > 600) {
                monitor.pv4(0, pageToken, 0, schemeCode, ResponseCodeParser.getNetworkErrorCode(), requestSize, responseSize, spendTime, null, String.valueOf(httpCode));
            } else {
                monitor.pv(0, pageToken, 0, schemeCode, httpCode, requestSize, responseSize, spendTime);
            }

        } else {
            monitor.pv(0, pageToken, 0, schemeCode , httpCode, requestSize, responseSize, spendTime);
        }

        // 包装响应体并返回
        return response.newBuilder()
                .body(ResponseBody.create(response.body().contentType(), responseData))
                .build();
    }
}
