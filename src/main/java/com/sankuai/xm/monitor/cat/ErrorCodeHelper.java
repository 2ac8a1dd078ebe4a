/*
 * Maps a Throwable to a fixed code by instanceof, so subclasses share their parent's code (an
 * SSLHandshakeException gives -104); anything unmatched, including null, gives -100.
 */
package com.sankuai.xm.monitor.cat;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Negative result codes for exceptions of an HTTP attempt (the scheduler retries negative codes).
 */
public class ErrorCodeHelper {
    public static int getErrorCode(Throwable e) {
        // The five types are unrelated, so the order of the checks doesn't change any result.
        if (e instanceof SocketTimeoutException) {
            return -101;
        }
        if (e instanceof UnknownHostException) {
            return -102;
        }
        if (e instanceof ConnectException) {
            return -103;
        }
        if (e instanceof SSLException) {
            return -104;
        }
        if (e instanceof MalformedURLException) {
            return -105;
        }
        return -100;
    }
}
