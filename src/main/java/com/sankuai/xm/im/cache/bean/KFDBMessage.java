/*
 * Row type of kf_msg_info, which tableOf gives categories 4 and 5.
 */
package com.sankuai.xm.im.cache.bean;

/**
 * 客服消息 (table kf_msg_info).
 */
public class KFDBMessage extends DBMessage {
    public static final String TABLE_NAME = "kf_msg_info";
}
