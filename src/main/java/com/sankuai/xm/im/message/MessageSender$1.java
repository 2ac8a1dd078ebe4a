/*
 * Runs one send attempt: it sets the message status to 3, checks that the message is sendable, and
 * lets the listener run a pre-send step. It then validates the result, notifies preparation and
 * sends the message. Any rejection is reported through notifySendFailure, all inside a trace span.
 */
package com.sankuai.xm.im.message;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.trace.TraceInfo;
import com.sankuai.xm.base.trace.Tracer;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;

class MessageSender$1
        implements Runnable {
    IMMessage message;

    IMClient.SendMessageCallback listener;

    boolean flag;

    MessageSender sender;

    private TraceInfo traceToken;

    @Override
    public void run() {
        //////////调用链建立
        Tracer.begin(traceToken);
        message.setMsgStatus(3);
        if (sender.isSendable(message)) {
            listener.onStatusChanged(message, message.getMsgStatus());
            listener.onPreSend(message, new Callback<IMMessage>() {
                @Override
                public void onSuccess(IMMessage msg) {
                    // cts is read before checkMessage and, when positive, written back afterwards,
                    // so the value present after the pre-send step is restored even if the check
                    // changes it, and sts is set to the same value.
                    long cts = msg.getCts();
                    int result = sender.checkMessage(msg, flag, false);
                    if (result != 0) {
                        onFailure(result, null);
                    } else {
                        if (cts > 0L) {
                            msg.setCts(cts);
                            msg.setSts(cts);
                        }
                        sender.notifyPrepared(msg, listener);
                        sender.sendMessage(msg, false, listener);
                    }
                }

                @Override
                public void onFailure(int code, String reason) {
                    // The failure is reported for the original message field, not for the msg
                    // passed to onSuccess.
                    sender.notifySendFailure(message, code, listener);
                }
            });
        } else {
            sender.notifySendFailure(this.message, 10019, this.listener);
        }
        //////////调用链结束
        Tracer.end(traceToken);
    }
}
