/*
 * Bridges OAuthButtonBar's item-selection callback to OAuthFragment, so each selected item,
 * including the synthetic "more" item, reaches onOAuthItemClicked.
 */
package com.meituan.passport.mtui.oauth;

import com.meituan.passport.pojo.OAuthItem;

final class FragmentItemListener implements OAuthButtonBar.OAuthItemListener {
    private final OAuthFragment fragment;

    private FragmentItemListener(OAuthFragment fragment) {
        this.fragment = fragment;
    }

    public static OAuthButtonBar.OAuthItemListener create(OAuthFragment fragment) {
        return new FragmentItemListener(fragment);
    }


    @Override
    public void onItemSelected(OAuthItem item) {
        fragment.onOAuthItemClicked(item);
    }
}
