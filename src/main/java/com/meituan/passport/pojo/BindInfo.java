package com.meituan.passport.pojo;

import java.io.Serializable;

/**
 * Which third-party accounts (WeChat, QQ) are bound to the user, with their nick names.
 */
public class BindInfo implements Serializable {
    public Platform weixin;
    public Platform tencent;

    public static class Platform implements Serializable {
        public int isBinded;
        public String nickName;
    }
}
