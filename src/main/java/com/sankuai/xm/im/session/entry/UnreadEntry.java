/*
 * An immutable pair of a session and its unread count; both values are fixed by the constructor
 * and only read afterwards.
 */
package com.sankuai.xm.im.session.entry;

import com.sankuai.xm.im.session.SessionId;

/**
 * A session's new unread count.
 */
public class UnreadEntry {
    private final SessionId sessionId;
    private final int unreadCount;

    public UnreadEntry(SessionId sessionId, int unreadCount) {
        this.sessionId = sessionId;
        this.unreadCount = unreadCount;
    }

    public SessionId getSessionId() {
        return sessionId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
