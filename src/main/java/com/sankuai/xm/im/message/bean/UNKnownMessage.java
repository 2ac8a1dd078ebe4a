package com.sankuai.xm.im.message.bean;

/**
 * A message of a type this version does not know: its original type and data
 */
public class UNKnownMessage extends IMMessage {
    private String mData = "";
    private int mOriginalType;

    public UNKnownMessage() {
        setMsgType(100);
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        this.mData = data;
    }

    public int getOriginalType() {
        return mOriginalType;
    }

    public void setOriginalType(int originalType) {
        this.mOriginalType = originalType;
    }

    /**
     * Takes the common fields of msg, whose own type this version can't show.
     */
    public void copyFrom(IMMessage msg) {
        msg.copyTo((Message) this);
        mOriginalType = msg.getMsgType();
        setMsgType(100);
    }

    @Override
    public void copyTo(IMMessage msg) {
        super.copyTo(msg);
        if (msg instanceof UNKnownMessage) {
            UNKnownMessage m = (UNKnownMessage) msg;
            m.mData = mData;
            m.mOriginalType = mOriginalType;
        }
    }
}
