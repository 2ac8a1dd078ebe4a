/*
 * Shows a confirm dialog, with one click listener for ok and another for cancel.
 */
package com.meituan.android.mtnb.system;

import android.content.DialogInterface;

public interface OnConfirmListener {
    void onConfirm(ConfirmMessage message, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel);
}
