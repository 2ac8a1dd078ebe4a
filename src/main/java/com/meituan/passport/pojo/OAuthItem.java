package com.meituan.passport.pojo;

/**
 * One third-party login entry: its type ("weixin", "tencent", ...), label and button image.
 */
public class OAuthItem {
    public String type;
    public String name;
    public int imageRes;

    public OAuthItem(String type, String name, int imageRes) {
        this.type = type;
        this.name = name;
        this.imageRes = imageRes;
    }
}
