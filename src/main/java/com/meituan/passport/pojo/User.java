package com.meituan.passport.pojo;

/**
 * The signed-in account as the passport server returns it and as it is stored on the device.
 */
public class User {
    public long id;
    public String token;
    public String username;
    public String mobile;
    public String avatarurl;
    public int hasPassword;
    public int passwordLevel;
    public int safetyLevel;
    public int needVerifyUnion;
    public String unionJumpUrl;
}
