package com.meituan.passport.pojo;

/**
 * A plain server answer: a status and, for calls that renew the session, the new token.
 */
public class Result {
    public String token;
    public int safetyLevel;
    public int passwordLevel;
    public String data;

    public String getToken() {
        return token;
    }
}
