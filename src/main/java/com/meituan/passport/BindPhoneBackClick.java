/*
 * ClickAction that forwards each click, with its View, to onBackClick of the BindPhoneActivity
 * given to create, which it holds for its own lifetime.
 */
package com.meituan.passport;

import android.view.View;

import com.meituan.passport.clickaction.ClickAction;

final class BindPhoneBackClick implements ClickAction {
    private final BindPhoneActivity activity;

    private BindPhoneBackClick(BindPhoneActivity activity) {
        this.activity = activity;
    }

    public static ClickAction create(BindPhoneActivity activity) {
        return new BindPhoneBackClick(activity);
    }

    @Override
    public void onClick(View v) {
        this.activity.onBackClick(v);
    }
}
