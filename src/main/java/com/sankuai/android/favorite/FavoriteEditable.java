package com.sankuai.android.favorite;

/** A favorites list that can switch between browsing and selecting items to delete. */
public interface FavoriteEditable {
    void toggleEditMode();

    boolean isBrowseMode();
}
