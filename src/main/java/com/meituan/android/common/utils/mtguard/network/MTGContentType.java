/*
 * Pairs each content type with the Content-Type header value that BaseReporter sends.
 */
package com.meituan.android.common.utils.mtguard.network;

public enum MTGContentType {
    plain_text("text/plain; charset=utf-8"),
    application_json("application/json; charset=utf-8");

    public final String mime;

    MTGContentType(String mime) {
        this.mime = mime;
    }
}
