package com.meituan.android.mtplayer.video.callback;

/**
 * Hears the player: its state (see MTVideoPlayerView.STATE_*) and, while playing, the position,
 * duration and buffered position in ms.
 */
public interface PlayStateCallback {

    void onPlayStateChanged(int state);

    void onPlayProgressChanged(int position, int duration, int bufferPosition);
}
