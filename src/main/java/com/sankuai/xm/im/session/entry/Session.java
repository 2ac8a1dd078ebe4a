package com.sankuai.xm.im.session.entry;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;

/**
 * A conversation of the session list: its last message, unread count, pin flag and sort time
 * (the last message's server time).
 */
public class Session {
    private SessionId sessionId;
    private IMMessage lastMessage;
    private int unreadCount;
    private boolean top;
    private long sortTime;

    public Session() {
    }

    public Session(SessionId sessionId, IMMessage lastMessage, int unreadCount, boolean top) {
        this.sessionId = sessionId;
        this.lastMessage = lastMessage;
        this.unreadCount = unreadCount;
        this.top = top;
        this.sortTime = lastMessage == null ? 0 : lastMessage.getSts();
    }

    /**
     * Takes over every value of source.
     */
    public void update(Session source) {
        sessionId = source.sessionId;
        lastMessage = source.lastMessage;
        unreadCount = source.unreadCount;
        top = source.top;
        sortTime = source.sortTime;
    }

    public SessionId getSessionId() {
        return sessionId;
    }

    public IMMessage getLastMessage() {
        return lastMessage;
    }

    public IMMessage getMessage() {
        return lastMessage;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public boolean isTop() {
        return top;
    }

    public long getSortTime() {
        return sortTime;
    }
}
