package com.sankuai.xm.imui;

import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.session.SessionProvider;

/**
 * The session the chat screen shows (set before it opens) and the provider that builds its
 * screen.
 */
public class SessionCenter {
    private static final SessionCenter INSTANCE = new SessionCenter();
    private volatile SessionId currentSession;
    private volatile SessionProvider sessionProvider;

    public static SessionCenter getInstance() {
        return INSTANCE;
    }

    public void setCurrentSession(SessionId sessionId) {
        currentSession = sessionId;
    }

    public SessionId getCurrentSession() {
        return currentSession;
    }

    /**
     * The current session's key, or "" when there is none.
     */
    public String getSessionKey() {
        SessionId sessionId = currentSession;
        return sessionId == null ? "" : sessionId.getKey();
    }

    public void setSessionProvider(SessionProvider provider) {
        sessionProvider = provider;
    }

    public SessionProvider getSessionProvider() {
        return sessionProvider;
    }
}
