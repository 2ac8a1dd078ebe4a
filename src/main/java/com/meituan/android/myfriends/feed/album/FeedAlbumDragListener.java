/*
 * Adapts the drag view's alpha callback to the album fragment: create wraps one fragment, and each
 * onAlphaChanged call passes the alpha and the initial flag straight to that fragment's
 * onAlphaChanged.
 */
package com.meituan.android.myfriends.feed.album;

import com.meituan.android.myfriends.feed.widget.FeedDragView;

/**
 * Forwards drag alpha changes to the fragment.
 */
final class FeedAlbumDragListener implements FeedDragView.AlphaChangeListener {
    private final FeedAlbumBaseFragment fragment;

    private FeedAlbumDragListener(FeedAlbumBaseFragment fragment) {
        this.fragment = fragment;
    }

    public static FeedDragView.AlphaChangeListener create(FeedAlbumBaseFragment fragment) {
        return new FeedAlbumDragListener(fragment);
    }

    @Override
    public void onAlphaChanged(int alpha, boolean initial) {
        fragment.onAlphaChanged(alpha, initial);
    }
}
