/*
 * Forwards clicks on the view it is attached to into the owning WebViewActivity's onCloseClicked;
 * the only way to get an instance is the static create factory.
 */
package com.calmeren.mtzp.activity;

import android.view.View;

final class CloseButtonListener implements View.OnClickListener {
    private final WebViewActivity activity;

    private CloseButtonListener(WebViewActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(WebViewActivity activity) {
        return new CloseButtonListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onCloseClicked(v);
    }
}
