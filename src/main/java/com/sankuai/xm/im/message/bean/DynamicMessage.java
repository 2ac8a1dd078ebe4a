/*
 * Dynamic message bean with an id, a title and two string payloads, mDxData and mAppData. The
 * constructor sets message type 21. Unlike most sibling beans, its strings start as null rather
 * than empty.
 */
package com.sankuai.xm.im.message.bean;

/**
 * IM消息类型：动态消息
 * <p>
 */
public class DynamicMessage extends IMMessage {
    private long mId;

    private String mTitle;
    private String mDxData;
    private String mAppData;

    public DynamicMessage() {
        setMsgType(21);
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getDxData() {
        return mDxData;
    }

    public void setDxData(String dxData) {
        this.mDxData = dxData;
    }

    public String getAppData() {
        return mAppData;
    }

    public void setAppData(String appData) {
        this.mAppData = appData;
    }

    /**
     * Base fields are copied first; the four fields of this class are assigned only if the target
     * is also a DynamicMessage.
     */
    @Override
    public void copyTo(IMMessage msg) {
        super.copyTo(msg);
        if (msg instanceof DynamicMessage) {
            DynamicMessage dynamicMessage = (DynamicMessage) msg;
            dynamicMessage.mId = this.mId;
            dynamicMessage.mTitle = this.mTitle;
            dynamicMessage.mDxData = this.mDxData;
            dynamicMessage.mAppData = this.mAppData;
        }
    }
}
