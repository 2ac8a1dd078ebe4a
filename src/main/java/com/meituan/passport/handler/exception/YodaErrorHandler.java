/*
 * A catch-all link that reports any error with one fixed toast about the verification failing,
 * ignoring the error's message and code.
 */
package com.meituan.passport.handler.exception;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.meituan.passport.R;
import com.meituan.passport.exception.PassportException;

/**
 * Tells the user that the security verification could not be started.
 */
public class YodaErrorHandler extends ErrorHandler {
    public YodaErrorHandler(FragmentActivity activity, com.meituan.passport.converter.ErrorHandler callback) {
        super(activity, callback);
    }

    @Override
    protected boolean accept(Throwable e) {
        // Every error is taken here, so later links never run and handle returns null for every
        // error.
        return true;
    }

    @Override
    protected void show(FragmentActivity activity, PassportException e) {
        Toast.makeText(activity, R.string.passport_verify_failed, Toast.LENGTH_SHORT).show();
    }
}
