/*
 * Accepts the same errors as the toast-based CommonErrorHandler, any passport error with a
 * non-empty message, but shows them in a tip dialog instead.
 */
package com.meituan.passport.handler.exception;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.passport.dialogs.AlertDialogFragment;
import com.meituan.passport.exception.PassportException;

/**
 * Shows the server's error message in a dialog with an "I know" button.
 */
public class ErrorDialogHandler extends ExceptionHandler {
    public ErrorDialogHandler(FragmentActivity activity, com.meituan.passport.converter.ErrorHandler callback) {
        super(activity, callback);
    }

    @Override
    protected boolean accept(Throwable e) {
        // Errors without a message fall through, so a later link, for example ErrorToastHandler,
        // which accepts every error, can report them instead.
        return e instanceof PassportException && !TextUtils.isEmpty(e.getMessage());
    }

    @Override
    protected void show(FragmentActivity activity, PassportException e) {
        // The message is handed to the dialog through its arguments under "message", not passed
        // directly.
        AlertDialogFragment dialog = new AlertDialogFragment.SimpleTipsWithKnownButton();
        Bundle args = new Bundle();
        args.putString("message", e.getMessage());
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "error");
    }
}
