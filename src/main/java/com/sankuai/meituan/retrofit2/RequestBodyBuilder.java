/*
 * Wraps a byte array as a RequestBody with the given content type; the length is the array length.
 * The array is not copied, so changes to it after build show in what is written. Every writeTo
 * call writes all the bytes, so the body can be sent more than once.
 */
package com.sankuai.meituan.retrofit2;

import java.io.IOException;
import java.io.OutputStream;

public final class RequestBodyBuilder {
    private RequestBodyBuilder() {
    }

    public static RequestBody build(final byte[] content, final String contentType) {
        // Null content fails here instead of later, when the body is written.
        if (content == null) throw new NullPointerException("content == null");
        return new RequestBody() {
            @Override
            public String contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return content.length;
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                out.write(content);
            }
        };
    }
}
