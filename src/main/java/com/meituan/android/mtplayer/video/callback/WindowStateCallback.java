package com.meituan.android.mtplayer.video.callback;

/** Hears the player view come into and go out of a visible window. */
public interface WindowStateCallback {

    void onWindowVisible();

    void onWindowInvisible();
}
