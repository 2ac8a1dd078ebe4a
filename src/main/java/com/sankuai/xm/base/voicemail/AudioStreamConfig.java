package com.sankuai.xm.base.voicemail;

import android.media.AudioManager;

/**
 * The audio stream voice messages play on (music unless set).
 */
public class AudioStreamConfig {
    private static volatile int streamType = AudioManager.STREAM_MUSIC;

    public static void setStreamType(int type) {
        streamType = type;
    }

    public static int getStreamType() {
        return streamType;
    }
}
