package com.meituan.passport.handler.exception;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.meituan.passport.R;
import com.meituan.passport.exception.PassportException;

/**
 * Tells the user in a toast that the request failed (network or an error without message).
 */
public class ErrorToastHandler extends ExceptionHandler {
    public ErrorToastHandler(FragmentActivity activity, com.meituan.passport.converter.ErrorHandler callback) {
        super(activity, callback);
    }

    @Override
    protected boolean accept(Throwable e) {
        return true;
    }

    @Override
    protected void show(FragmentActivity activity, PassportException e) {
        Toast.makeText(activity, R.string.passport_network_error, Toast.LENGTH_SHORT).show();
    }
}
