package com.meituan.android.common.holmes.network;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response2;
import com.meituan.android.common.holmes.HolmesManager;
import com.meituan.android.common.holmes.Reporter;
import com.meituan.android.common.holmes.bean.Data;
import com.squareup.okhttp.MediaType;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;
import okio.Source;

class NetworkResponseReader {

    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    public static Response2 report(Request request, Response2 response) {
        Set<String> injectParams = HolmesManager.getInjectParams(request.url());
        if (injectParams != null) {
            List<Data> dataList = new ArrayList<>();
            List<Throwable> errors = new ArrayList<>();
            String info = null;
            String result = null;
            if (response.isSuccess()) {
                try {
                    result = readBody(request, response);
                } catch (Throwable e) {
                    errors.add(e);
                }
            } else {
                Object object = response.error();
                if (object != null) {
                    if (object instanceof Throwable) {
                        errors.add((Throwable) object);
                    } else {
                        info = object.toString();
                    }
                }
            }

            for (String injectParam : injectParams) {
                Data data = new Data(injectParam, "network");
                data.setCode(response.statusCode());
                if (result != null) {
                    data.setResponse(result);
                }
                for (Throwable throwable : errors) {
                    data.addError(throwable);
                }
                if (info != null) {
                    data.addInfo(info);
                }
                dataList.add(data);
            }
            Reporter.report(dataList);
        }

        return response;
    }

    private static String readBody(Request request, Response2 response) throws IOException {
        long contentLength = getContentLength(response.headers());
        // Don't read body when possible
        if (!hasBody(request, response, contentLength)) {
            return null;
        }
        // We only support readable content
        if (!isIdentityOrGzip(response.headers())) {
            return null;
        }


        Charset charset = UTF8_CHARSET;
        String contentTypeStr = getHeader(response.headers(), "Content-Type");
        MediaType contentType = contentTypeStr != null ? MediaType.parse(contentTypeStr) : null;
        if (contentType != null) {
            try {
                charset = contentType.charset(UTF8_CHARSET);
            } catch (UnsupportedCharsetException ignored) {
                return null;
            }
        }

        Buffer source = new Buffer();
        BufferedSource buffer = null;
        try {
            Source wrapper = Okio.source(new ByteArrayInputStream(response.result()));
            if ("gzip".equalsIgnoreCase(getHeader(response.headers(), "Content-Encoding"))) {
                wrapper = new GzipSource(wrapper);
            }
            buffer = Okio.buffer(wrapper);
            buffer.readAll(source);
        } finally {
            if (buffer != null) {
                buffer.close();
            }
        }

        if (!isTextContent(source)) {
            return null;
        }

        if (contentLength != 0) {
            return source.readString(charset);
        }

        return null;
    }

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

    private static boolean isIdentityOrGzip(HashMap<String, String> headers) {
        String contentEncoding = getHeader(headers, "Content-Encoding");
        if (contentEncoding == null
                || contentEncoding.equalsIgnoreCase("identity")
                || contentEncoding.equalsIgnoreCase("gzip")) {
            return true;
        }

        return false;
    }

    /**
     * Returns true if this response has a body.
     *
     * @param request request that produced the response
     * @param response response returned from request
     * @param contentLength value of the Content-Length header, or -1 if absent
     * @return true if this response has a body, otherwise false
     */
    private static boolean hasBody(Request request, Response2 response,
                                   long contentLength) {
        // HEAD requests never yield a body regardless of the response headers.
        if (request.method().equals("HEAD")) {
            return false;
        }

        int responseCode = response.statusCode();
        if ((responseCode >= 100 && responseCode < 200) || responseCode == 204
                || responseCode == 304) {
            return contentLength != -1
                    || "chunked".equalsIgnoreCase(
                    getHeader(response.headers(), "Transfer-Encoding"));
        }

        return true;
    }

    private static String getHeader(HashMap<String, String> headers, String field) {
        if (headers == null) {
            return null;
        }

        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (field.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }

        return null;
    }

    private static long getContentLength(HashMap<String, String> headers) {
        return parseLong(getHeader(headers, "Content-Length"));
    }

    private static long parseLong(String string) {
        long result = -1;
        if (string == null) {
            return result;
        }

        try {
            result = Long.parseLong(string);
        } catch (final NumberFormatException ignored) {
        }

        return result;
    }
}
