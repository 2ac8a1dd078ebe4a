package com.meituan.passport.pojo;

/**
 * What a third-party authorization returned: the platform type, its token (or code) and the open
 * id.
 */
public class OAuthResult {
    public String type;
    public String token;
    public String openid;
}
