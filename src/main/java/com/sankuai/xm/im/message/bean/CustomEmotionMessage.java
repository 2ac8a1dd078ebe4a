/*
 * Carries a custom emotion as a message: package id and name, emotion id, name, type, a params
 * string and a file type, on top of the base Message fields. copyTo hands these on after the base
 * fields when the target is also a CustomEmotionMessage.
 */
package com.sankuai.xm.im.message.bean;

/**
 * IM消息类型：自定义表情
 */
public class CustomEmotionMessage extends IMMessage {
    /**
     * Every string field starts as an empty string, but the setters store whatever they are given,
     * null included.
     */
    private String mPackageId = "";
    private String mPackageName = "";
    private String mEmotionId = "";
    private String mName = "";
    private String mEmotionType = "";
    private String mParams = "";
    private int mFileType;

    public CustomEmotionMessage() {
        // Each new instance gets msgType 19.
        setMsgType(19);
    }

    public String getPackageId() {
        return mPackageId;
    }

    public void setPackageId(String packageId) {
        this.mPackageId = packageId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public String getEmotionId() {
        return mEmotionId;
    }

    public void setEmotionId(String emotionId) {
        this.mEmotionId = emotionId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getEmotionType() {
        return mEmotionType;
    }

    public void setEmotionType(String emotionType) {
        this.mEmotionType = emotionType;
    }

    public String getParams() {
        return mParams;
    }

    public void setParams(String params) {
        this.mParams = params;
    }

    public int getFileType() {
        return mFileType;
    }

    public void setFileType(int fileType) {
        this.mFileType = fileType;
    }

    @Override
    public void copyTo(IMMessage msg) {
        super.copyTo(msg);
        // A target of another IMMessage class receives only the base fields; the string fields are
        // assigned as references.
        if (msg instanceof CustomEmotionMessage) {
            CustomEmotionMessage m = (CustomEmotionMessage) msg;
            m.mPackageId = mPackageId;
            m.mPackageName = mPackageName;
            m.mEmotionId = mEmotionId;
            m.mName = mName;
            m.mEmotionType = mEmotionType;
            m.mParams = mParams;
            m.mFileType = mFileType;
        }
    }
}
