package com.sankuai.xm.video;

/**
 * Stand-in (see VideoRecorder): a recorded video's file, its first frame, length (ms), size in
 * pixels and bytes.
 */
public class VideoInfo {
    private String videoUri;
    private String screenshotUri;
    private long duration;
    private int width;
    private int height;
    private long size;

    public String getVideoUri() {
        return videoUri;
    }

    public String getScreenshotUri() {
        return screenshotUri;
    }

    public long getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getSize() {
        return size;
    }
}
