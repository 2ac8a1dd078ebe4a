/*
 * Row type of grp_msg_info, which tableOf gives category 2; it adds no columns.
 */
package com.sankuai.xm.im.cache.bean;

/**
 * 群聊消息 (table grp_msg_info).
 */
public class GroupDBMessage extends DBMessage {
    public static final String TABLE_NAME = "grp_msg_info";
}
