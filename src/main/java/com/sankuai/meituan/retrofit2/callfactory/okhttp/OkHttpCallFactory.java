/*
 * Connects the generic Request and RawResponse types to an OkHttpClient. get returns a RawCall
 * whose execute converts the request with toOkRequest, creates an okhttp Call, runs it
 * synchronously and wraps the result in OkRawResponse. The okhttp Call sits in a volatile field so
 * cancel can reach it from another thread. OkRawResponse exposes the okhttp body as this library's
 * ResponseBody and translates its checked IOExceptions.
 */
package com.sankuai.meituan.retrofit2.callfactory.okhttp;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends requests with an okhttp client (and so through that client's interceptors).
 */
public class OkHttpCallFactory implements RawCall.Factory {
    private final OkHttpClient client;

    /**
     * For subclasses that choose among other factories in {@link #get}.
     */
    protected OkHttpCallFactory() {
        // client stays null, so a subclass using this constructor must override get, because the
        // inherited get calls client.newCall.
        this.client = null;
    }

    private OkHttpCallFactory(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttpCallFactory create(OkHttpClient client) {
        if (client == null) throw new NullPointerException("client == null");
        return new OkHttpCallFactory(client);
    }

    @Override
    public RawCall get(final Request request) {
        return new RawCall() {
            private volatile com.squareup.okhttp.Call call;

            @Override
            public Request request() {
                return request;
            }

            @Override
            public RawResponse execute() throws IOException {
                // Assigned before the blocking execute, so a cancel during the network wait
                // reaches this call. A cancel that comes before this line finds null and does
                // nothing.
                call = client.newCall(toOkRequest(request));
                return new OkRawResponse(call.execute());
            }

            @Override
            public void cancel() {
                if (call != null) {
                    call.cancel();
                }
            }
        };
    }

    private static com.squareup.okhttp.Request toOkRequest(Request request) throws IOException {
        com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder().url(request.url());
        for (Header header : request.headers()) {
            builder.addHeader(header.getName(), header.getValue());
        }
        com.squareup.okhttp.RequestBody body = null;
        if (request.body() != null) {
            // The body is buffered into a byte array. A null content type gives an okhttp body
            // with no media type.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            request.body().writeTo(out);
            String type = request.body().contentType();
            body = com.squareup.okhttp.RequestBody.create(type == null ? null : MediaType.parse(type), out.toByteArray());
        } else if ("POST".equals(request.method())) {
            body = com.squareup.okhttp.RequestBody.create(null, new byte[0]);
        }
        return builder.method(request.method(), body).build();
    }

    private static final class OkRawResponse implements RawResponse {
        private final com.squareup.okhttp.Response response;
        private final ResponseBody body;

        OkRawResponse(final com.squareup.okhttp.Response response) {
            this.response = response;
            final com.squareup.okhttp.ResponseBody okBody = response.body();
            // Built once per response, so every body() call returns the same wrapper over the one
            // okhttp body.
            this.body = okBody == null ? null : new ResponseBody() {
                @Override
                public String contentType() {
                    MediaType type = okBody.contentType();
                    return type == null ? null : type.toString();
                }

                @Override
                public long contentLength() {
                    try {
                        return okBody.contentLength();
                    } catch (IOException e) {
                        // -1 reports an unknown length when okhttp throws while computing it.
                        return -1;
                    }
                }

                @Override
                public InputStream source() {
                    try {
                        return okBody.byteStream();
                    } catch (IOException e) {
                        // source() declares no IOException, so okhttp's exception is rethrown
                        // unchecked.
                        throw new IllegalStateException(e);
                    }
                }
            };
        }

        @Override
        public String url() {
            return response.request().urlString();
        }

        @Override
        public int code() {
            return response.code();
        }

        @Override
        public String reason() {
            return response.message();
        }

        @Override
        public List<Header> headers() {
            Headers headers = response.headers();
            List<Header> list = new ArrayList<>();
            // Reading by index keeps repeated header names as separate entries, in the order
            // received.
            for (int i = 0; i < headers.size(); i++) {
                list.add(new Header(headers.name(i), headers.value(i)));
            }
            return list;
        }

        @Override
        public ResponseBody body() {
            return body;
        }
    }
}
