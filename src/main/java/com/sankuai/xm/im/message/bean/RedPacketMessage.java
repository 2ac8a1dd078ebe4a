/*
 * Carries a red packet as a message: an id, a short type and a greeting, with msgType 16 set by
 * the constructor and all three fields passed on by copyTo to another RedPacketMessage.
 */
package com.sankuai.xm.im.message.bean;

/**
 * IM消息类型：红包
 */
public class RedPacketMessage extends IMMessage {
    private long mRpid;
    /**
     * getType and setType use this field, not the base msgType.
     */
    private short mType;
    private String mGreetings = "";

    public RedPacketMessage() {
        setMsgType(16);
    }

    public long getRpid() {
        return mRpid;
    }

    public void setRpid(long rpid) {
        this.mRpid = rpid;
    }

    public short getType() {
        return mType;
    }

    public void setType(short type) {
        this.mType = type;
    }

    public String getGreetings() {
        return mGreetings;
    }

    public void setGreetings(String greetings) {
        this.mGreetings = greetings;
    }

    @Override
    public void copyTo(IMMessage msg) {
        super.copyTo(msg);
        if (msg instanceof RedPacketMessage) {
            RedPacketMessage m = (RedPacketMessage) msg;
            m.mRpid = mRpid;
            m.mType = mType;
            m.mGreetings = mGreetings;
        }
    }
}
