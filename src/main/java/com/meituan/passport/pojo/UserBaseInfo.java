package com.meituan.passport.pojo;

/**
 * The public face of an account (nick name and avatar), shown when confirming it is the user's.
 */
public class UserBaseInfo {
    public String nickname;
    public String avatar;
}
