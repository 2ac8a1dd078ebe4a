/*
 * File message bean that extends the media message with a file id, a format and a download link
 * id, all empty by default. The constructor sets message type 8.
 */
package com.sankuai.xm.im.message.bean;

/**
 * IM消息类型：文件消息
 * <p>
 */
public class FileMessage extends MediaMessage {
    /**
     * 唯一标识
     */
    private String mFileId = "";

    /**
     * 文件类型
     */
    private String mFormat = "";
    /**
     * 下载链接唯一标识
     */
    private String mLinkId = "";

    public FileMessage() {
        setMsgType(8);
    }

    public String getFileId() {
        return mFileId;
    }

    public void setFileId(String mFileId) {
        this.mFileId = mFileId;
    }

    public String getFormat() {
        return mFormat;
    }

    public void setFormat(String mFormat) {
        this.mFormat = mFormat;
    }

    public String getLinkId() {
        return mLinkId;
    }

    public void setLinkId(String mLinkId) {
        this.mLinkId = mLinkId;
    }

    /**
     * super.copyTo runs first so the media fields are set before these three strings. A target
     * that is not a FileMessage receives only the inherited fields.
     */
    @Override
    public void copyTo(IMMessage msg) {
        super.copyTo(msg);
        if (msg instanceof FileMessage) {
            FileMessage fileMessage = (FileMessage) msg;
            fileMessage.mFileId = this.mFileId;
            fileMessage.mFormat = this.mFormat;
            fileMessage.mLinkId = this.mLinkId;
        }
    }
}
