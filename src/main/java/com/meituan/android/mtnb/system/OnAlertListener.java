package com.meituan.android.mtnb.system;

import android.content.DialogInterface;

/**
 * Shows the page's alert; the button's click answers the page.
 */
public interface OnAlertListener {
    void onAlert(AlertMessage message, DialogInterface.OnClickListener listener);
}
