package com.sankuai.xm.im.message.bean;

/**
 * IM消息类型：日历事件
 */
public class CalendarMessage extends IMMessage {
    private long mDtstart;
    private long mDtend;
    private String mSummary = "";
    private String mLocation = "";
    private String mTrigger = "";
    private String mParticipant = "";
    private String mRemark = "";
    private long mCalendarId;

    public CalendarMessage() {
        setMsgType(5);
    }

    public long getDtstart() {
        return mDtstart;
    }

    public void setDtstart(long dtstart) {
        this.mDtstart = dtstart;
    }

    public long getDtend() {
        return mDtend;
    }

    public void setDtend(long dtend) {
        this.mDtend = dtend;
    }

    public String getSummary() {
        return mSummary;
    }

    public void setSummary(String summary) {
        this.mSummary = summary;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        this.mLocation = location;
    }

    public String getTrigger() {
        return mTrigger;
    }

    public void setTrigger(String trigger) {
        this.mTrigger = trigger;
    }

    public String getParticipant() {
        return mParticipant;
    }

    public void setParticipant(String participant) {
        this.mParticipant = participant;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        this.mRemark = remark;
    }

    public long getCalendarId() {
        return mCalendarId;
    }

    public void setCalendarId(long calendarId) {
        this.mCalendarId = calendarId;
    }

    @Override
    public void copyTo(IMMessage msg) {
        super.copyTo(msg);
        if (msg instanceof CalendarMessage) {
            CalendarMessage m = (CalendarMessage) msg;
            m.mDtstart = mDtstart;
            m.mDtend = mDtend;
            m.mSummary = mSummary;
            m.mLocation = mLocation;
            m.mTrigger = mTrigger;
            m.mParticipant = mParticipant;
            m.mRemark = mRemark;
            m.mCalendarId = mCalendarId;
        }
    }
}
