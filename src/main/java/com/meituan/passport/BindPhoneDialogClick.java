/*
 * DialogInterface.OnClickListener that passes the dialog and the pressed button value unchanged to
 * onDialogClick of the BindPhoneActivity it was created with.
 */
package com.meituan.passport;

import android.content.DialogInterface;

final class BindPhoneDialogClick implements DialogInterface.OnClickListener {
    private final BindPhoneActivity activity;

    private BindPhoneDialogClick(BindPhoneActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(BindPhoneActivity activity) {
        return new BindPhoneDialogClick(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.onDialogClick(dialog, which);
    }
}
