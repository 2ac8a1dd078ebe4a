package com.sankuai.xm.login;

/**
 * The values of the current IM login: the user, the token the server answered, the session id,
 * the ticket (JSON about the login, e.g. the user's corp "cid") and the auth key for file
 * transfers.
 */
public class LoginSession {
    private static final LoginSession INSTANCE = new LoginSession();
    private volatile long uid;
    private volatile String token = "";
    private volatile String sessionId = "";
    private volatile String ticket = "";
    private volatile String authKey = "";
    private volatile boolean corporation;

    public static LoginSession getInstance() {
        return INSTANCE;
    }

    synchronized void update(long uid, String token, String sessionId, String ticket, String authKey) {
        this.uid = uid;
        this.token = token;
        this.sessionId = sessionId;
        this.ticket = ticket;
        this.authKey = authKey;
    }

    void setCorporation(boolean corporation) {
        this.corporation = corporation;
    }

    public long getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getTicket() {
        return ticket;
    }

    public String getAuthKey() {
        return authKey;
    }

    public boolean isCorporation() {
        return corporation;
    }
}
