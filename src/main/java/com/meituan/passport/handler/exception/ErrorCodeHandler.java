/*
 * Shows server errors whose code is in a fixed set in a tip dialog with an acknowledge button; any
 * other error goes down the chain through ErrorHandler.handle.
 */
package com.meituan.passport.handler.exception;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.dialogs.AlertDialogFragment;
import com.meituan.passport.exception.PassportException;

/**
 * Shows in a dialog the server errors with one of the given codes.
 */
public class ErrorCodeHandler extends ErrorHandler {
    private final int[] codes;

    public ErrorCodeHandler(FragmentActivity activity, com.meituan.passport.converter.ErrorHandler callback, int... codes) {
        super(activity, callback);
        this.codes = codes;
    }

    @Override
    protected boolean accept(Throwable e) {
        if (e instanceof PassportException) {
            // A linear scan over the codes: with codes {101, 121}, an error of code 121 matches on
            // the second pass, and an empty set accepts nothing.
            for (int code : codes) {
                if (code == ((PassportException) e).code) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void show(FragmentActivity activity, PassportException e) {
        // The message goes into the dialog's arguments under "message", and the dialog is added
        // under the tag "error", by which the fragment manager can look it up.
        AlertDialogFragment dialog = new AlertDialogFragment.SimpleTipsWithKnownButton();
        Bundle args = new Bundle();
        args.putString("message", e.getMessage());
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "error");
    }
}
