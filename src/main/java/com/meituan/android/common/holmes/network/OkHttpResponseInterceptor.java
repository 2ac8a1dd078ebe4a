/*
 * Intercepts OkHttp responses after the chain returns them. When HolmesManager registers inject
 * params for the URL, the response is reported through Reporter as one network Data record per
 * param. readResponseBody reads a cloned copy of the body, so the response returned to the caller
 * keeps its full, unconsumed body. Bodiless responses, encodings other than identity or gzip,
 * unsupported charsets and binary content all yield no body text rather than an error.
 */
package com.meituan.android.common.holmes.network;

import android.support.annotation.Nullable;

import com.meituan.android.common.holmes.HolmesManager;
import com.meituan.android.common.holmes.Reporter;
import com.meituan.android.common.holmes.bean.Data;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.internal.http.HttpEngine;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

public class OkHttpResponseInterceptor implements Interceptor {

    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        final String url = request.urlString();
        // The request is always sent first; whether the URL is watched is only checked afterwards.
        Response response = chain.proceed(request);
        Set<String> injectParams = HolmesManager.getInjectParams(url);
        if (injectParams != null) {
            List<Data> dataList = new ArrayList<>();
            String result = null;
            Throwable error = null;
            // Any read failure, including runtime errors, is attached to every record instead of
            // being thrown, so a read problem does not fail the request.
            try {
                result = readResponseBody(response);
            } catch (Throwable e) {
                error = e;
            }
            for (String injectParam : injectParams) {
                Data data = new Data(injectParam, "network");
                data.setCode(response.code());
                if (result != null) {
                    data.setResponse(result);
                }
                if (error != null) {
                    data.addError(error);
                }
                dataList.add(data);
            }
            Reporter.report(dataList);
        }

        return response;
    }

    @Nullable
    private String readResponseBody(Response response) throws IOException {

        ResponseBody body = response.body();
        // This is -1 when the length is unknown, and the body text is still returned in that case.
        long contentLength = body.contentLength();
        // Don't read body when possible
        if (!HttpEngine.hasBody(response)) {
            return null;
        }

        // We only support readable content
        if (!isIdentityOrGzip(response.headers())) {
            return null;
        }

        BufferedSource source = body.source();
        // Requesting Long.MAX_VALUE buffers the entire body inside the source. Cloning then gives
        // a private copy, leaving the original buffer intact for whoever reads the body later.
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.buffer().clone();

        Charset charset = UTF8_CHARSET;
        MediaType contentType = body.contentType();
        if (contentType != null) {
            try {
                charset = contentType.charset(UTF8_CHARSET);
            } catch (UnsupportedCharsetException ignored) {
                return null;
            }
        }

        Buffer source2;
        // Gzip bodies are inflated from the clone into a new buffer; any other body is inspected
        // as it was buffered.
        if (!"gzip".equalsIgnoreCase(response.header("Content-Encoding"))) {
            source2 = buffer;
        } else {
            source2 = new Buffer();
            BufferedSource buffer2 = null;
            try {
                buffer2 = Okio.buffer(new GzipSource(buffer));
                buffer2.readAll(source2);
            } finally {
                if (buffer2 != null) {
                    buffer2.close();
                }
            }
        }

        if (!isTextContent(source2)) {
            return null;
        }

        // Only a declared length of 0 suppresses the text; an unknown length of -1 still returns
        // it.
        if (contentLength != 0) {
            return source2.readString(charset);
        }

        return null;
    }

    /**
     * Applies the same heuristic as NetworkResponseReader: it checks up to 64 bytes and 16 code
     * points, rejecting control characters other than whitespace and truncated UTF-8.
     */
    private static boolean isTextContent(Buffer buffer) {

        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    /**
     * Headers.get matches names case-insensitively, and an absent header counts as identity.
     */
    private boolean isIdentityOrGzip(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        if (contentEncoding == null
                || contentEncoding.equalsIgnoreCase("identity")
                || contentEncoding.equalsIgnoreCase("gzip")) {
            return true;
        }

        return false;
    }
}
