/*
 * Starts video playback from the play button: each click first puts the fragment's views into
 * state 1 and then starts the player.
 */
package com.meituan.android.myfriends.feed.album;

import android.view.View;

final class FeedVideoClickListener implements View.OnClickListener {


    private final FeedVideoFragment fragment;

    private FeedVideoClickListener(FeedVideoFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(FeedVideoFragment fragment) {
        return new FeedVideoClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.updateForState(1);
        fragment.startPlayer();
    }
}
