package com.sankuai.android.favorite.rx.listener;

/** Asked to bring its select mode in line after the host changed tabs or data. */
public interface FavoriteModeListener {
    void checkSelectMode();
}
