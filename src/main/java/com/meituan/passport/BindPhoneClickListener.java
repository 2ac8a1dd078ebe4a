/*
 * View.OnClickListener that passes every click, with the clicked View, to onViewClick of the
 * BindPhoneActivity it was created with.
 */
package com.meituan.passport;

import android.view.View;

final class BindPhoneClickListener implements View.OnClickListener {
    private final BindPhoneActivity activity;

    private BindPhoneClickListener(BindPhoneActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(BindPhoneActivity activity) {
        return new BindPhoneClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        this.activity.onViewClick(v);
    }
}
