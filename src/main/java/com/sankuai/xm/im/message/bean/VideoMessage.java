/*
 * Carries a video as a media message: on top of MediaMessage's file fields it keeps a screenshot
 * path and url, a duration, and a width and height. The constructor sets msgType 3, and copyTo
 * runs the base and media copies before these five fields.
 */
package com.sankuai.xm.im.message.bean;

/**
 * IM消息类型：视频
 */
public class VideoMessage extends MediaMessage {
    private String mScreenshotPath = "";
    private String mScreenshotUrl = "";
    private int mDuration;
    /**
     * Width and height are shorts, so larger int values wrap when cast to short for the setters.
     */
    private short mWidth;
    private short mHeight;

    public VideoMessage() {
        setMsgType(3);
    }

    public String getScreenshotPath() {
        return mScreenshotPath;
    }

    public void setScreenshotPath(String screenshotPath) {
        this.mScreenshotPath = screenshotPath;
    }

    public String getScreenshotUrl() {
        return mScreenshotUrl;
    }

    public void setScreenshotUrl(String screenshotUrl) {
        this.mScreenshotUrl = screenshotUrl;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public short getWidth() {
        return mWidth;
    }

    public void setWidth(short width) {
        this.mWidth = width;
    }

    public short getHeight() {
        return mHeight;
    }

    public void setHeight(short height) {
        this.mHeight = height;
    }

    @Override
    public void copyTo(IMMessage msg) {
        super.copyTo(msg);
        // A plain MediaMessage or ImageMessage target gets only the base and media fields.
        if (msg instanceof VideoMessage) {
            VideoMessage m = (VideoMessage) msg;
            m.mScreenshotPath = mScreenshotPath;
            m.mScreenshotUrl = mScreenshotUrl;
            m.mDuration = mDuration;
            m.mWidth = mWidth;
            m.mHeight = mHeight;
        }
    }
}
