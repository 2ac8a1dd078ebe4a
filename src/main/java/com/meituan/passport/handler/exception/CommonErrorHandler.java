/*
 * Toasts a server error's own message as a link of the error chain; ErrorHandler.handle calls
 * accept, and calls show when the caller's callback does not take the error.
 */
package com.meituan.passport.handler.exception;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.meituan.passport.exception.PassportException;

/**
 * Shows the message of a server error in a toast.
 */
public class CommonErrorHandler extends ErrorHandler {
    public CommonErrorHandler(FragmentActivity activity, com.meituan.passport.converter.ErrorHandler callback) {
        super(activity, callback);
    }

    @Override
    protected boolean accept(Throwable e) {
        // Errors without a message, and errors that are not passport errors, go on to the next
        // link, since there would be no text to show.
        return e instanceof PassportException && !TextUtils.isEmpty(e.getMessage());
    }

    @Override
    protected void show(FragmentActivity activity, PassportException e) {
        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
