/*
 * Emoticon message bean identified by group, type and name strings, all starting empty; the
 * constructor sets message type 11.
 */
package com.sankuai.xm.im.message.bean;

/**
 * IM消息类型：表情
 * <p>
 */
public class EmotionMessage extends IMMessage {
    private String mGroup = "";
    private String mType = "";
    private String mName = "";

    public EmotionMessage() {
        this.setMsgType(11);
    }

    public String getGroup() {
        return mGroup;
    }

    public void setGroup(String mGroup) {
        this.mGroup = mGroup;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    /**
     * After the inherited copy, the three strings are assigned only when the target is an
     * EmotionMessage; any other target receives just the base fields.
     */
    @Override
    public void copyTo(IMMessage msg) {
        super.copyTo(msg);
        if (msg instanceof EmotionMessage) {
            EmotionMessage emotionMsg = (EmotionMessage) msg;
            emotionMsg.mGroup = this.mGroup;
            emotionMsg.mType = this.mType;
            emotionMsg.mName = this.mName;
        }
    }
}
