/*
 * ClickAction that forwards each click, with its View, to onSubmitClick of the BindPhoneActivity
 * given to create, which it holds for its own lifetime.
 */
package com.meituan.passport;

import android.view.View;

import com.meituan.passport.clickaction.ClickAction;

final class BindPhoneSubmitClick implements ClickAction {
    private final BindPhoneActivity activity;

    private BindPhoneSubmitClick(BindPhoneActivity activity) {
        this.activity = activity;
    }

    public static ClickAction create(BindPhoneActivity activity) {
        return new BindPhoneSubmitClick(activity);
    }

    @Override
    public void onClick(View v) {
        this.activity.onSubmitClick(v);
    }
}
