/*
 * Playback callbacks; the value onError returns is handed back to MediaPlayer as its handled flag.
 */
package com.sankuai.xm.base.voicemail;

import android.media.MediaPlayer;

public interface VoicePlayListener {
    void onPrepared(MediaPlayer mediaPlayer);

    void onCompletion(MediaPlayer mediaPlayer);

    boolean onError(MediaPlayer mediaPlayer, int what, int extra);
}
