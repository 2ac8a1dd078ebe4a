/*
 * Holds one call record as a message: the base Message fields plus the call's status, duration,
 * three timestamps, roles, call type, a uid and a callback flag. Setters store values as given
 * with no checks, and copyTo passes first the base fields and then these call fields to another
 * CallMessage.
 */
package com.sankuai.xm.im.message.bean;

/**
 * IM消息类型：通话记录
 */
public class CallMessage extends IMMessage {
    private int mStatus;
    /**
     * mCallDuration and the three timestamps are stored independently; nothing here derives the
     * duration from mStartTalkTs and mEndTs, so callers must keep them consistent.
     */
    private long mCallDuration;
    private boolean mHasCallback;
    private long mUid;
    private int mRoles;
    private int mCallType;
    private long mStartCallTs;
    private long mStartTalkTs;
    private long mEndTs;

    public CallMessage() {
        // Each new instance starts with msgType 15; copyTo later overwrites the target's msgType
        // with the source's value through Message.copyTo.
        setMsgType(15);
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public long getCallDuration() {
        return mCallDuration;
    }

    public void setCallDuration(long callDuration) {
        this.mCallDuration = callDuration;
    }

    public boolean isHasCallback() {
        return mHasCallback;
    }

    public void setHasCallback(boolean hasCallback) {
        this.mHasCallback = hasCallback;
    }

    public long getUid() {
        return mUid;
    }

    public void setUid(long uid) {
        this.mUid = uid;
    }

    public int getRoles() {
        return mRoles;
    }

    public void setRoles(int roles) {
        this.mRoles = roles;
    }

    public int getCallType() {
        return mCallType;
    }

    public void setCallType(int callType) {
        this.mCallType = callType;
    }

    public long getStartCallTs() {
        return mStartCallTs;
    }

    public void setStartCallTs(long startCallTs) {
        this.mStartCallTs = startCallTs;
    }

    public long getStartTalkTs() {
        return mStartTalkTs;
    }

    public void setStartTalkTs(long startTalkTs) {
        this.mStartTalkTs = startTalkTs;
    }

    public long getEndTs() {
        return mEndTs;
    }

    public void setEndTs(long endTs) {
        this.mEndTs = endTs;
    }

    @Override
    public void copyTo(IMMessage msg) {
        super.copyTo(msg);
        // Only a CallMessage target, or a subclass of it, receives the call fields; any other
        // IMMessage gets just the base fields from super.copyTo.
        if (msg instanceof CallMessage) {
            CallMessage m = (CallMessage) msg;
            m.mStatus = mStatus;
            m.mCallDuration = mCallDuration;
            m.mHasCallback = mHasCallback;
            m.mUid = mUid;
            m.mRoles = mRoles;
            m.mCallType = mCallType;
            m.mStartCallTs = mStartCallTs;
            m.mStartTalkTs = mStartTalkTs;
            m.mEndTs = mEndTs;
        }
    }
}
