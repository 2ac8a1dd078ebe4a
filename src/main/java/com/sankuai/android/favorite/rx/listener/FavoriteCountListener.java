package com.sankuai.android.favorite.rx.listener;

import android.support.v4.app.Fragment;

/** The favorites host screen: told of each list's item count and select mode. */
public interface FavoriteCountListener {
    void onCountChanged(Fragment fragment, int count);

    void onSelectModeChanged(Fragment fragment, boolean selectMode);
}
