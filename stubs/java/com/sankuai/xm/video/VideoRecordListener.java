package com.sankuai.xm.video;

/**
 * Stand-in (see VideoRecorder): the end of a recording, with the video or cancelled.
 */
public interface VideoRecordListener {
    void onVideoRecorded(VideoInfo videoInfo);

    void onCancel();
}
