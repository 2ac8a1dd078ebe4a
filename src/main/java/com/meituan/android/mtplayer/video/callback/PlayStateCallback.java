package com.meituan.android.mtplayer.video.callback;

/**
 * Player events of MTVideoPlayerView: the play state (see its STATE_ constants) and, while
 * playing, the position, duration and buffered position in milliseconds.
 */
public interface PlayStateCallback {
    void onPlayStateChanged(int state);

    void onPlayProgressChanged(int position, int duration, int bufferPosition);
}
