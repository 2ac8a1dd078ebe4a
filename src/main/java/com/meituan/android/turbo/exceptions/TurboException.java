package com.meituan.android.turbo.exceptions;

/**
 * Every failure of a JSON conversion: a bad token, a missing converter or an object that can't be
 * made.
 */
public class TurboException extends Exception {

    public TurboException(String message) {
        super(message);
    }

    public TurboException(Throwable cause) {
        super(cause);
    }
}
