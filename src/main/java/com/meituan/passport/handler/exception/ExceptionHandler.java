package com.meituan.passport.handler.exception;

import android.support.v4.app.FragmentActivity;

/**
 * The default chain of a request: a dialog for server errors, then a toast for the rest.
 */
public abstract class ExceptionHandler extends ErrorHandler {
    public ExceptionHandler(FragmentActivity activity, com.meituan.passport.converter.ErrorHandler callback) {
        super(activity, callback);
    }
}
