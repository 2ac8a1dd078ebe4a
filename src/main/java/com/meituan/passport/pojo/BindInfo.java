package com.meituan.passport.pojo;

import java.io.Serializable;

/**
 * Which third-party accounts (WeChat, QQ) are bound to the user, with their nick names.
 */
public class BindInfo implements Serializable {
    public BindStatus weixin;
    public BindStatus tencent;
}
