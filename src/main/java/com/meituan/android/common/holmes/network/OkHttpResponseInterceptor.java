package com.meituan.android.common.holmes.network;

import android.support.annotation.Nullable;

import com.meituan.android.common.holmes.HolmesManager;
import com.meituan.android.common.holmes.Reporter;
import com.meituan.android.common.holmes.bean.Data;
import com.squareup.okhttp.aa;
import com.squareup.okhttp.internal.http.h;
import com.squareup.okhttp.r;
import com.squareup.okhttp.t;
import com.squareup.okhttp.u;
import com.squareup.okhttp.x;
import com.squareup.okhttp.z;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okio.e;
import okio.k;
import okio.m;

public class OkHttpResponseInterceptor implements t {

    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    @Override
    public z intercept(t.a chain) throws IOException {
        x request = chain.a();
        final String url = request.d();
        z response = chain.a(request);
        Set<String> injectParams = HolmesManager.getInjectParams(url);
        if (injectParams != null) {
            List<Data> dataList = new ArrayList<>();
            String result = null;
            Throwable error = null;
            try {
                result = readResponseBody(response);
            } catch (Throwable e) {
                error = e;
            }
            for (String injectParam : injectParams) {
                Data data = new Data(injectParam, "network");
                data.setCode(response.c());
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
    private String readResponseBody(z response) throws IOException {

        aa body = response.h();
        long contentLength = body.b();
        // Don't read body when possible
        if (!h.a(response)) {
            return null;
        }

        // We only support readable content
        if (!isIdentityOrGzip(response.g())) {
            return null;
        }

        e source = body.c();
        source.b(Long.MAX_VALUE);
        okio.c buffer = source.c().x();

        Charset charset = UTF8_CHARSET;
        u contentType = body.a();
        if (contentType != null) {
            try {
                charset = contentType.a(UTF8_CHARSET);
            } catch (UnsupportedCharsetException ignored) {
                return null;
            }
        }

        okio.c source2;
        if (!"gzip".equalsIgnoreCase(response.a("Content-Encoding"))) {
            source2 = buffer;
        } else {
            source2 = new okio.c();
            e buffer2 = null;
            try {
                buffer2 = m.a(new k(buffer));
                buffer2.a(source2);
            } finally {
                if (buffer2 != null) {
                    buffer2.close();
                }
            }
        }

        if (!isTextContent(source2)) {
            return null;
        }

        if (contentLength != 0) {
            return source2.a(charset);
        }

        return null;
    }

    private static boolean isTextContent(okio.c buffer) {

        try {
            okio.c prefix = new okio.c();
            long byteCount = buffer.b() < 64 ? buffer.b() : 64;
            buffer.a(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.g()) {
                    break;
                }
                int codePoint = prefix.u();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    private boolean isIdentityOrGzip(r headers) {
        String contentEncoding = headers.a("Content-Encoding");
        if (contentEncoding == null
                || contentEncoding.equalsIgnoreCase("identity")
                || contentEncoding.equalsIgnoreCase("gzip")) {
            return true;
        }

        return false;
    }
}
