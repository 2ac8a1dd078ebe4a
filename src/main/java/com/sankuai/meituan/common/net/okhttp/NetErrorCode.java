/*
 * Maps a failure or a response onto the integer code used for network monitoring. Exceptions get
 * fixed negative codes by type, responses get their HTTP status, and anything unmapped gets
 * ResponseCodeParser's unknown code.
 */
package com.sankuai.meituan.common.net.okhttp;

import com.sankuai.meituan.common.net.ResponseCodeParser;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * The monitor code of a failed call (negative), or of a response (its HTTP code).
 */
final class NetErrorCode {
    static final int UNKNOWN_HOST = -101;
    static final int CONNECT_FAILED = -102;
    static final int TIMEOUT = -103;
    static final int SSL_FAILED = -104;
    static final int IO_FAILED = -105;
    static final int STREAM_FAILED = -701;
    static final int PARSE_FAILED = -702;

    private NetErrorCode() {
    }

    /**
     * The specific types are tested first because UnknownHostException, ConnectException,
     * SocketTimeoutException and SSLException are all IOExceptions and would otherwise give -105.
     * So a SocketTimeoutException gives -103, a bare IOException -105, and a RuntimeException or
     * null the unknown code.
     */
    static int fromException(Exception e) {
        if (e instanceof UnknownHostException) {
            return UNKNOWN_HOST;
        } else if (e instanceof ConnectException) {
            return CONNECT_FAILED;
        } else if (e instanceof SocketTimeoutException) {
            return TIMEOUT;
        } else if (e instanceof SSLException) {
            return SSL_FAILED;
        } else if (e instanceof ResponseCodeParser.StreamException) {
            return STREAM_FAILED;
        } else if (e instanceof ResponseCodeParser.ParseException2) {
            return PARSE_FAILED;
        } else if (e instanceof IOException) {
            return IO_FAILED;
        }
        return ResponseCodeParser.getUnknownCode();
    }

    static int fromResponse(Response response) {
        // A null response gives the unknown code instead of throwing.
        return response == null ? ResponseCodeParser.getUnknownCode() : response.code();
    }
}
