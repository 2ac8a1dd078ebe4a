/*
 * Wraps an IMMessage together with per-row UI state: remark, mode, flags, reader and receiver
 * sets, selection and progress. The opposite status is mirrored in inverted form between item and
 * message. Equality and hashing depend only on the wrapped message. Ordering uses message ids when
 * both are non-zero and otherwise uses sts, after filling a missing sts from cts.
 */
package com.sankuai.xm.imui.session.entity;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.Message;

import java.util.Set;

public class SessionMessageItem<M extends IMMessage> implements Comparable {
    private M message;
    private String remark;
    private int mode;
    private int flagF;
    private int flagG;
    private int oppositeStatus;  //已读/未读状态

    private Set<Long> readers;
    private Set<Long> receivers;
    private String label;
    private int subType;

    private boolean selected = false;
    private int oppositeFlag;
    private int progress;

    @Override
    public int compareTo(@NonNull Object o) {
        // Comparable is raw, so comparing against anything that is not a SessionMessageItem throws
        // ClassCastException.
        return compareMessage((SessionMessageItem) o);
    }

    public M getMessage() {
        return message;
    }

    public void setMessage(M message) {
        this.message = message;
        if (message != null) {
            // The flag is the inverse of the message's status: status 0 gives flag 1, and any
            // other status gives flag 0. oppositeStatus keeps the raw value.
            oppositeFlag = message.getMsgOppositeStatus() == 0 ? 1 : 0;
            oppositeStatus = message.getMsgOppositeStatus();
        }
    }

    public String getUuid() {
        // Without a message, getUuid returns an empty string and getStatus returns 0.
        return message != null ? message.getMsgUuid() : "";
    }

    public int getStatus() {
        return message != null ? message.getMsgStatus() : 0;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(@IntRange int type) {
        this.mode = type;
    }

    public int getFlagF() {
        return flagF;
    }

    public void setFlagF(int flagF) {
        this.flagF = flagF;
    }

    public int getFlagG() {
        return flagG;
    }

    public int getOppositeFlag() {
        return oppositeFlag;
    }

    public void setOppositeFlag(int oppositeFlag) {
        this.oppositeFlag = oppositeFlag;
        if (message != null) {
            // Writes the inverse back to the message: a flag greater than 0 gives status 0,
            // otherwise status 1. The oppositeStatus field is not updated here, so
            // getOppositeStatus can differ from the message afterwards.
            message.setMsgOppositeStatus(oppositeFlag > 0 ? 0 : 1);
        }
    }

    public int getOppositeStatus() {
        return oppositeStatus;
    }

    public void setOppositeStatus(int oppositeStatus) {
        this.oppositeStatus = oppositeStatus;
    }

    public long getSts() {
        // There is no null check here, so this requires a message, unlike getUuid and getStatus.
        return message.getSts();
    }

    public void setReaders(Set<Long> readers) {
        this.readers = readers;
    }

    public void setReceivers(Set<Long> receivers) {
        this.receivers = receivers;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * 1: sent by the user, 2: received.
     */
    public int getDirection() {
        return message != null ? message.getDirection() : 0;
    }

    /**
     * 0 when the peer has sent the read receipt the message asked for, -1 while not.
     */
    public int getReceiptState() {
        return message != null && message.getMsgStatus() == Message.STATUS_RECEIPT ? 0 : -1;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof SessionMessageItem)) {
            return false;
        }
        // Two items without a message are equal, which matches hashCode returning 0 for both.
        if (message == null) {
            return ((SessionMessageItem) o).getMessage() == null;
        }
        return message.equals(((SessionMessageItem) o).getMessage());
    }

    @Override
    public int hashCode() {
        return message != null ? message.hashCode() : 0;
    }

    public int compareMessage(@NonNull SessionMessageItem o) {
        // Mutates both messages: an sts of 0 or less is replaced by the message's cts before
        // comparing. Both messages must be non-null.
        if (message.getSts() <= 0) {
            message.setSts(message.getCts());
        }
        if (o.message.getSts() <= 0) {
            o.message.setSts(o.message.getCts());
        }
        if (getMessage().getMsgId() != 0 && o.getMessage().getMsgId() != 0) {
            // Example: ids 5 and 7 give -1, and equal ids give 0. If either id is 0, sts decides
            // instead, so sts 1000 against 900 gives 1.
            return getMessage().getMsgId() <= o.getMessage().getMsgId() ? (getMessage().getMsgId() == o.getMessage().getMsgId() ? 0 : -1) : 1;
        } else {
            return getSts() <= o.getSts() ? (getSts() == o.getSts() ? 0 : -1) : 1;
        }
    }
}
