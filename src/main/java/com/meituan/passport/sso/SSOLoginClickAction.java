/*
 * Adapts the login button's ClickAction to SSODialogFragment.onLoginClick, which emits the
 * selected account and dismisses the dialog.
 */
package com.meituan.passport.sso;

import android.view.View;

import com.meituan.passport.clickaction.ClickAction;

final class SSOLoginClickAction implements ClickAction {
    private final SSODialogFragment fragment;

    private SSOLoginClickAction(SSODialogFragment fragment) {
        this.fragment = fragment;
    }

    public static ClickAction create(SSODialogFragment fragment) {
        return new SSOLoginClickAction(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onLoginClick(v);
    }
}
