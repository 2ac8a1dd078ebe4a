/*
 * Carries an application's own int type and raw byte payload as a message; the constructor sets
 * msgType to 17.
 */
package com.sankuai.xm.im.message.bean;

/**
 * IM消息类型：自定义消息 (type and raw data of the application's own)
 */
public class GeneralMessage extends IMMessage {
    /**
     * getType and setType read and write mType, not the base msgType.
     */
    private int mType;
    private byte[] mData = new byte[0];

    public GeneralMessage() {
        setMsgType(17);
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public byte[] getData() {
        return mData;
    }

    public void setData(byte[] data) {
        this.mData = data;
    }

    @Override
    public void copyTo(IMMessage msg) {
        super.copyTo(msg);
        if (msg instanceof GeneralMessage) {
            GeneralMessage m = (GeneralMessage) msg;
            m.mType = mType;
            // Assigns the array reference, so source and target share one byte array and a change
            // to its contents shows in both.
            m.mData = mData;
        }
    }
}
