package com.sankuai.xm.video;

import android.content.Context;

/**
 * Stand-in for the IM SDK's short-video recorder (a camera device, not served by any registry):
 * there is no camera here, so every recording ends as cancelled.
 */
public class VideoRecorder {
    private static final VideoRecorder INSTANCE = new VideoRecorder();

    public static VideoRecorder getInstance() {
        return INSTANCE;
    }

    public void startRecord(Context context, VideoRecordListener listener) {
        listener.onCancel();
    }
}
