/*
 * Event message that adds a long mActionSts, which can be set but has no getter here. copyTo adds
 * it after the EventMessage fields when the target is a CancelMessage.
 */
package com.sankuai.xm.im.message.bean;

/**
 * IM消息类型：消息撤回
 * <p>
 */
public class CancelMessage extends EventMessage {
    private long mActionSts = 0;

    public void setActionSts(long actionSts) {
        this.mActionSts = actionSts;
    }

    @Override
    public void copyTo(IMMessage msg) {
        super.copyTo(msg);
        if (msg instanceof CancelMessage) {
            CancelMessage cancelMessage = (CancelMessage) msg;
            cancelMessage.mActionSts = this.mActionSts;
        }
    }
}
