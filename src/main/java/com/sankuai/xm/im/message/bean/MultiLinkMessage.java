/*
 * Carries a count and a content string as a message, with msgType set to 7 by the constructor;
 * copyTo passes both on to another MultiLinkMessage after the base fields.
 */
package com.sankuai.xm.im.message.bean;

/**
 * IM消息类型：多图文链接
 */
public class MultiLinkMessage extends IMMessage {
    /**
     * mNum is a short, and nothing here checks it against mContent.
     */
    private short mNum;
    private String mContent = "";

    public MultiLinkMessage() {
        setMsgType(7);
    }

    public short getNum() {
        return mNum;
    }

    public void setNum(short num) {
        this.mNum = num;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    @Override
    public void copyTo(IMMessage msg) {
        super.copyTo(msg);
        if (msg instanceof MultiLinkMessage) {
            MultiLinkMessage m = (MultiLinkMessage) msg;
            m.mNum = mNum;
            m.mContent = mContent;
        }
    }
}
