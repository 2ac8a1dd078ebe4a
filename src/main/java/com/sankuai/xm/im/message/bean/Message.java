/*
 * Holds the fields shared by all message kinds (identity, sender and receiver, session addressing,
 * timestamps, status, names and flags) as protected fields that subclasses set directly. Plain
 * getters and setters expose them with no validation, and copyTo duplicates them into another
 * Message field by field. Subclasses add their own copyTo(IMMessage) overloads that call down to
 * this one before copying their own fields.
 */
package com.sankuai.xm.im.message.bean;

/**
 * The fields every message has, stored and sent as they are. Field names are the column names of
 * the message tables. category: 1 peer, 2 group, 3 pub, 4/5 kf; direction: 1 sent, 2 received;
 * msgStatus: see the constants.
 */
public class Message {
    /**
     * The status codes are not contiguous (3, 4, 5, 7, 9, 17); msgStatus starts at 0, which
     * matches none of them, until a setter assigns one.
     */
    public static final int STATUS_SENDING = 3;
    public static final int STATUS_SEND_FAILED = 4;
    public static final int STATUS_SEND_SUCCESS = 5;
    public static final int STATUS_RECEIVED = 7;
    public static final int STATUS_READ = 9;
    public static final int STATUS_RECEIPT = 17;

    /**
     * msgUuid defaults to an empty string rather than null; setMsgUuid stores whatever it is
     * given, null included.
     */
    protected String msgUuid = "";
    protected long msgId;
    /**
     * category and direction both start at 1, so a message built without setters is, per the class
     * comment, a sent peer message.
     */
    protected int category = 1;
    protected int msgType;
    protected long fromUid;
    protected long toUid;
    /**
     * The app ids and channel are shorts, so their range is -32768 to 32767, and int values must
     * be cast by the caller before the setters accept them.
     */
    protected short fromAppId;
    protected short toAppId;
    protected short peerAppId;
    protected short channel;
    protected long chatId;
    protected long peerUid;
    protected long cts;
    protected long sts;
    protected int msgStatus;
    protected int fileStatus;
    protected int direction = 1;
    protected String fromName = "";
    protected String groupName = "";
    protected String extension = "";
    protected boolean receipt;
    protected int msgOppositeStatus;
    protected int peerDeviceType;
    /**
     * seqid is read and written through getMsgSeqid and setMsgSeqid, whose names differ from the
     * field.
     */
    protected long seqid;
    protected int pubCategory;
    protected long adminUid;
    protected int errorCode;
    protected int flag;

    /**
     * Copies every field above into target.
     */
    public void copyTo(Message target) {
        // String fields are assigned as references and primitives by value. Because the parameter
        // type is Message, a call whose argument has static type Message picks this overload and
        // skips any subclass copyTo(IMMessage), so subclass fields are then not copied.
        target.msgUuid = msgUuid;
        target.msgId = msgId;
        target.category = category;
        // msgType is copied too, so a target whose constructor set its own type code ends up with
        // the source's code instead.
        target.msgType = msgType;
        target.fromUid = fromUid;
        target.toUid = toUid;
        target.fromAppId = fromAppId;
        target.toAppId = toAppId;
        target.peerAppId = peerAppId;
        target.channel = channel;
        target.chatId = chatId;
        target.peerUid = peerUid;
        target.cts = cts;
        target.sts = sts;
        target.msgStatus = msgStatus;
        target.fileStatus = fileStatus;
        target.direction = direction;
        target.fromName = fromName;
        target.groupName = groupName;
        target.extension = extension;
        target.receipt = receipt;
        target.msgOppositeStatus = msgOppositeStatus;
        target.peerDeviceType = peerDeviceType;
        target.seqid = seqid;
        target.pubCategory = pubCategory;
        target.adminUid = adminUid;
        target.errorCode = errorCode;
        // target must be non-null; a null target throws NullPointerException at the first
        // assignment.
        target.flag = flag;
    }

    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getMsgType() {
        return msgType;
    }

    /**
     * Subclass constructors call this to set their type code; nothing here stops a later call from
     * changing it.
     */
    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }

    public short getFromAppId() {
        return fromAppId;
    }

    public void setFromAppId(short fromAppId) {
        this.fromAppId = fromAppId;
    }

    public short getToAppId() {
        return toAppId;
    }

    public void setToAppId(short toAppId) {
        this.toAppId = toAppId;
    }

    public short getPeerAppId() {
        return peerAppId;
    }

    public void setPeerAppId(short peerAppId) {
        this.peerAppId = peerAppId;
    }

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public long getPeerUid() {
        return peerUid;
    }

    public void setPeerUid(long peerUid) {
        this.peerUid = peerUid;
    }

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public long getSts() {
        return sts;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public int getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * extension is kept as an opaque string; no code in this class parses it.
     */
    public void setExtension(String extension) {
        this.extension = extension;
    }

    public boolean isReceipt() {
        return receipt;
    }

    public void setReceipt(boolean receipt) {
        this.receipt = receipt;
    }

    public int getMsgOppositeStatus() {
        return msgOppositeStatus;
    }

    public void setMsgOppositeStatus(int msgOppositeStatus) {
        this.msgOppositeStatus = msgOppositeStatus;
    }

    public int getPeerDeviceType() {
        return peerDeviceType;
    }

    public void setPeerDeviceType(int peerDeviceType) {
        this.peerDeviceType = peerDeviceType;
    }

    public long getMsgSeqid() {
        return seqid;
    }

    public void setMsgSeqid(long seqid) {
        this.seqid = seqid;
    }

    public int getPubCategory() {
        return pubCategory;
    }

    public void setPubCategory(int pubCategory) {
        this.pubCategory = pubCategory;
    }

    public long getAdminUid() {
        return adminUid;
    }

    public void setAdminUid(long adminUid) {
        this.adminUid = adminUid;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
