/*
 * Adapts a button's Android click into a call on its owning OAuthButtonBar, binding the tapped
 * OAuthItem so one bar method serves every button.
 */
package com.meituan.passport.mtui.oauth;

import android.view.View;

import com.meituan.passport.pojo.OAuthItem;

final class ButtonClickListener implements View.OnClickListener {
    private final OAuthButtonBar buttonBar;
    private final OAuthItem item;

    private ButtonClickListener(OAuthButtonBar buttonBar, OAuthItem item) {
        this.buttonBar = buttonBar;
        this.item = item;
    }

    public static View.OnClickListener create(OAuthButtonBar buttonBar, OAuthItem item) {
        return new ButtonClickListener(buttonBar, item);
    }

    @Override
    public void onClick(View view) {
        // The view is passed along, but the bar does not use it.
        buttonBar.onItemClicked(item, view);
    }
}
