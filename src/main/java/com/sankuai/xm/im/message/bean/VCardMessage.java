/*
 * Carries a contact card as a message: a uid, name, account, and a short type and subtype. The
 * constructor sets msgType 10, and copyTo passes these five fields on to another VCardMessage
 * after the base fields.
 */
package com.sankuai.xm.im.message.bean;

/**
 * IM消息类型：名片
 */
public class VCardMessage extends IMMessage {
    /**
     * mUid is the card's own uid, separate from the base fromUid, toUid and peerUid.
     */
    private long mUid;
    private String mName = "";
    private String mAccount = "";
    /**
     * mType and mSubtype are this card's own codes; getType and setType never touch the base
     * msgType.
     */
    private short mType;
    private short mSubtype;

    public VCardMessage() {
        setMsgType(10);
    }

    public long getUid() {
        return mUid;
    }

    public void setUid(long uid) {
        this.mUid = uid;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        this.mAccount = account;
    }

    public short getType() {
        return mType;
    }

    public void setType(short type) {
        this.mType = type;
    }

    public short getSubtype() {
        return mSubtype;
    }

    public void setSubtype(short subtype) {
        this.mSubtype = subtype;
    }

    @Override
    public void copyTo(IMMessage msg) {
        super.copyTo(msg);
        if (msg instanceof VCardMessage) {
            VCardMessage m = (VCardMessage) msg;
            m.mUid = mUid;
            m.mName = mName;
            m.mAccount = mAccount;
            m.mType = mType;
            m.mSubtype = mSubtype;
        }
    }
}
