package com.sankuai.xm.im.vcard.entity;

/**
 * The shown part of a vCard: name and avatar.
 */
public class VCardInfo {
    public String name = "";
    public String avatarUrl = "";
}
