package com.dianping.videoview.widget.control;

/**
 * What a control panel drives in a video player. The boolean "fromUser" arguments tell a user's
 * action from a programmatic one; start's lightFlag tells the panel what to do with its light
 * (1: stay as is, 2: turn off after the delay).
 */
public interface MediaPlayerControl {
    int getDuration();

    void seekTo(int position, boolean fromUser);

    void start(boolean fromUser, int lightFlag);

    void pause(boolean fromUser);

    void setFullscreen(boolean fullscreen);

    boolean isFullscreen();

    void setMute(boolean mute, boolean fromUser);
}
