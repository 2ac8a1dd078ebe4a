package com.sankuai.xm.ui.entity;

/**
 * A user's, group's or public account's card as the UI shows it.
 */
public class UIInfo {
    public long uid;
    public short type;
    public String name;
    public String avatarUrl;
    public String description;
    public String extension;
    public short status;
}
