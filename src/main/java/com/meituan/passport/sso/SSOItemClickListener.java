/*
 * Forwards a click on an account row to SSODialogFragment.onItemClick so the fragment moves the
 * selection to that row.
 */
package com.meituan.passport.sso;

import android.view.View;

final class SSOItemClickListener implements View.OnClickListener {
    private final SSODialogFragment fragment;

    private SSOItemClickListener(SSODialogFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(SSODialogFragment fragment) {
        return new SSOItemClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onItemClick(v);
    }
}
