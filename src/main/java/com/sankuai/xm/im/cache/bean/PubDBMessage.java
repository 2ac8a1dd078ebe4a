/*
 * Row type of pub_msg_info, which tableOf gives category 3; it adds no columns.
 */
package com.sankuai.xm.im.cache.bean;

/**
 * 公众号消息 (table pub_msg_info).
 */
public class PubDBMessage extends DBMessage {
    public static final String TABLE_NAME = "pub_msg_info";
}
