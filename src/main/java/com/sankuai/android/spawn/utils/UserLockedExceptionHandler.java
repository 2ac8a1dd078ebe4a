package com.sankuai.android.spawn.utils;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.sankuai.model.userlocked.UserLockedErrorException;

/**
 * Tells the user that the server locked the account: a dialog with the server's message.
 */
public class UserLockedExceptionHandler {

    /**
     * @return whether the exception was a user-locked one and was shown
     */
    public boolean handle(Activity activity, Exception e) {
        if (!(e instanceof UserLockedErrorException) || activity == null || activity.isFinishing()) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setMessage(e.getMessage())
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }
}
