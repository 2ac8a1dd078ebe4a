package com.meituan.passport.pojo;

import java.io.Serializable;

/**
 * Whether one third-party account (WeChat, QQ) is bound to the user (isBinded == 1), and its nick
 * name there.
 */
public class BindStatus implements Serializable {
    public int isBinded;
    public String nickName;

    public boolean isBinded() {
        return isBinded == 1;
    }
}
