package com.meituan.android.mtplayer.video.callback;

/**
 * Told when the player view's window becomes visible (a) and when it is hidden (b).
 */
public interface d {
    void a();

    void b();
}
