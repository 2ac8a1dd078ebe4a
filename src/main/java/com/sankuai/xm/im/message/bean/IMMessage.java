package com.sankuai.xm.im.message.bean;

import com.sankuai.xm.im.session.SessionId;

/**
 * A message of one of the IM types; each type's class adds its own fields and copies them in
 * copyTo.
 */
public class IMMessage extends Message {

    public void copyTo(IMMessage msg) {
        super.copyTo(msg);
    }

    /**
     * Addresses the message to a session: chat id, peer uid, category, peer app id and channel.
     */
    public void setSessionId(SessionId sessionId) {
        chatId = sessionId.getChatId();
        peerUid = sessionId.getPeerUid();
        category = sessionId.getCategory();
        peerAppId = sessionId.getPeerAppId();
        channel = sessionId.getChannel();
    }
}
