/*
 * Connects the generic Request and RawResponse types to NVNetworkService. Each get returns a
 * RawCall whose execute copies the url, method, headers and a fully buffered body into the
 * service's request builder. It then sends the request synchronously and wraps the Response2 in
 * NvRawResponse. The built request is kept in a volatile field so cancel can abort it from another
 * thread.
 */
package com.sankuai.meituan.retrofit2.callfactory.nvnetwork;

import com.dianping.nvnetwork.NVNetworkService;
import com.dianping.nvnetwork.Response2;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends requests through the NV network service (and so through its interceptors).
 */
public class NVNetworkCallFactory implements RawCall.Factory {
    private final NVNetworkService service;

    private NVNetworkCallFactory(NVNetworkService service) {
        this.service = service;
    }

    public static NVNetworkCallFactory create(NVNetworkService service) {
        if (service == null) throw new NullPointerException("service == null");
        return new NVNetworkCallFactory(service);
    }

    @Override
    public RawCall get(final Request request) {
        return new RawCall() {
            // Set only after execute has built the request, so cancel does nothing before that
            // point.
            private volatile com.dianping.nvnetwork.Request sent;

            @Override
            public Request request() {
                return request;
            }

            @Override
            public RawResponse execute() throws IOException {
                com.dianping.nvnetwork.Request.Builder builder = new com.dianping.nvnetwork.Request.Builder()
                        .url(request.url()).method(request.method());
                for (Header header : request.headers()) {
                    builder.addHeaders(header.getName(), header.getValue());
                }
                if (request.body() != null) {
                    // The body is written fully into memory and handed over as a byte stream. Its
                    // content type travels as a header.
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    request.body().writeTo(out);
                    if (request.body().contentType() != null) {
                        builder.addHeaders("Content-Type", request.body().contentType());
                    }
                    builder.input(new ByteArrayInputStream(out.toByteArray()));
                }
                sent = builder.build();
                final Response2 response = service.execSync(sent);
                // A status code of zero or less is treated as a transport failure rather than an
                // HTTP reply. An IOException from error() is rethrown as is, and anything else is
                // wrapped with the code and error text.
                if (response.statusCode() <= 0) {
                    Object error = response.error();
                    throw error instanceof IOException ? (IOException) error
                            : new IOException("NV request failed: " + response.statusCode() + " " + error);
                }
                return new NvRawResponse(request.url(), response);
            }

            @Override
            public void cancel() {
                if (sent != null) {
                    service.abort(sent);
                }
            }
        };
    }

    private static final class NvRawResponse implements RawResponse {
        private final String url;
        private final Response2 response;

        NvRawResponse(String url, Response2 response) {
            this.url = url;
            this.response = response;
        }

        @Override
        public String url() {
            return url;
        }

        @Override
        public int code() {
            return response.statusCode();
        }

        @Override
        public String reason() {
            // Response2 offers no reason phrase here, so this is always the empty string.
            return "";
        }

        @Override
        public List<Header> headers() {
            // Rebuilt on every call from the service's header map, with one Header per key.
            List<Header> headers = new ArrayList<>();
            HashMap<String, String> map = response.headers();
            if (map != null) {
                for (Map.Entry<String, String> e : map.entrySet()) {
                    headers.add(new Header(e.getKey(), e.getValue()));
                }
            }
            return headers;
        }

        @Override
        public ResponseBody body() {
            String type = null;
            // Content-Type is matched without regard to case, and the last match wins.
            for (Header header : headers()) {
                if ("Content-Type".equalsIgnoreCase(header.getName())) {
                    type = header.getValue();
                }
            }
            // A null result gives an empty body. Each call to body() creates a new ResponseBody
            // over the same bytes.
            return ResponseBody.create(response.result() == null ? new byte[0] : response.result(), type);
        }
    }
}
