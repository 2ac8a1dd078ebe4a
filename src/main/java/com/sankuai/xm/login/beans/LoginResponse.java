/*
 * Holds one login answer in final fields set only by the constructor, so an instance never changes
 * after it is built and has no setters.
 */
package com.sankuai.xm.login.beans;

/**
 * Outcome of a login: result 0 and the session values, or the server's error code.
 */
public class LoginResponse {
    private final int result;
    private final long uid;
    private final String token;
    private final String sessionId;
    private final String ticket;

    /**
     * No argument is checked: null strings are stored as given and come back as null from the
     * getters.
     */
    public LoginResponse(int result, long uid, String token, String sessionId, String ticket) {
        this.result = result;
        this.uid = uid;
        this.token = token;
        this.sessionId = sessionId;
        this.ticket = ticket;
    }

    public int getResult() {
        return result;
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
}
