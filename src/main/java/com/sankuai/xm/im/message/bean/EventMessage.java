/*
 * Event message bean with type and text strings, both starting empty; the constructor sets message
 * type 12, and CancelMessage builds on it.
 */
package com.sankuai.xm.im.message.bean;

/**
 * IM消息类型：事件消息
 * <p>
 */
public class EventMessage extends IMMessage {

    private String mType = "";
    private String mText = "";

    public EventMessage() {
        setMsgType(12);
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    /**
     * Copies the inherited fields, then type and text when the target is an EventMessage or one of
     * its subclasses.
     */
    @Override
    public void copyTo(IMMessage msg) {
        super.copyTo(msg);
        if (msg instanceof EventMessage) {
            EventMessage eventMessage = (EventMessage) msg;
            eventMessage.mType = this.mType;
            eventMessage.mText = this.mText;
        }
    }
}
