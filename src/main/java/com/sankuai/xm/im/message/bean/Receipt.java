package com.sankuai.xm.im.message.bean;

/**
 * Read-receipt counts of a sent message: how many members have read it and how many not yet.
 */
public class Receipt {
    protected String msgUuid = "";
    protected int receiptCount;
    protected int unReceiptCount;
    protected long stamp;

    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public int getReceiptCount() {
        return receiptCount;
    }

    public void setReceiptCount(int receiptCount) {
        this.receiptCount = receiptCount;
    }

    public int getUnReceiptCount() {
        return unReceiptCount;
    }

    public void setUnReceiptCount(int unReceiptCount) {
        this.unReceiptCount = unReceiptCount;
    }

    public long getStamp() {
        return stamp;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }
}
