/*
 * Row type of msg_info, tableOf's table for category 1 and unlisted categories.
 */
package com.sankuai.xm.im.cache.bean;

/**
 * 单聊消息 (table msg_info).
 */
public class PersonalDBMessage extends DBMessage {
    public static final String TABLE_NAME = "msg_info";
}
