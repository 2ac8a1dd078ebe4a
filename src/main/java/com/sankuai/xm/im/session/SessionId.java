package com.sankuai.xm.im.session;

import com.sankuai.xm.im.message.bean.Message;

/**
 * Identifies a conversation: the chat id (peer uid, group id or pub uid), the peer uid of pub and
 * kf chats, the category, the peer's app id and the channel. The key joins them all.
 */
public class SessionId {
    private final long chatId;
    private final long peerUid;
    private final int category;
    private final short peerAppId;
    private final short channel;

    private SessionId(long chatId, long peerUid, int category, short peerAppId, short channel) {
        this.chatId = chatId;
        this.peerUid = peerUid;
        this.category = category;
        this.peerAppId = peerAppId;
        this.channel = channel;
    }

    public static SessionId obtain(long chatId, long peerUid, int category, short peerAppId, short channel) {
        return new SessionId(chatId, peerUid, category, peerAppId, channel);
    }

    public static SessionId obtain(Message message) {
        return new SessionId(message.getChatId(), message.getPeerUid(), message.getCategory(), message.getPeerAppId(),
                message.getChannel());
    }

    /**
     * Like obtain, but a pub or kf message without a peer uid gets the user on the other side of
     * the pub: the receiver of a sent message, the sender of a received one.
     */
    public static SessionId obtainFromMessage(Message message) {
        long peer = message.getPeerUid();
        if (peer == 0 && message.getCategory() >= 3) {
            peer = message.getDirection() == 1 ? message.getToUid() : message.getFromUid();
        }
        return new SessionId(message.getChatId(), peer, message.getCategory(), message.getPeerAppId(), message.getChannel());
    }

    public long getChatId() {
        return chatId;
    }

    public long getPeerUid() {
        return peerUid;
    }

    public int getCategory() {
        return category;
    }

    public short getPeerAppId() {
        return peerAppId;
    }

    public short getChannel() {
        return channel;
    }

    public String getKey() {
        return chatId + "_" + peerUid + "_" + category + "_" + peerAppId + "_" + channel;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SessionId && getKey().equals(((SessionId) o).getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    @Override
    public String toString() {
        return "SessionId{" + getKey() + "}";
    }
}
