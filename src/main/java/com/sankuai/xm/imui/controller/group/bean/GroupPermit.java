package com.sankuai.xm.imui.controller.group.bean;

/**
 * One permission setting of a group (table group_permit, keyed by group and kind).
 */
public class GroupPermit {
    public static final String TABLE_NAME = "group_permit";
    private String id = "";
    private long gid;
    private int type;
    private int value;

    public GroupPermit() {
    }

    public GroupPermit(long gid, int type, int value) {
        this.id = gid + "_" + type;
        this.gid = gid;
        this.type = type;
        this.value = value;
    }
}
