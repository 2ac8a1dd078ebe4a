package com.sankuai.xm.im.vcard;

/**
 * Name card of a user (type 1), group (2), pub (3) or kf account (4): name, avatar and the
 * rest of what the info server answers. status tells which parts may be shown (see
 * DesensitizationManager); version is the card data's version on the server.
 */
public class VCard {
    public long uid;
    public short type;
    public String name = "";
    public String avatarUrl = "";
    public String description = "";
    public String extension = "";
    public short status;
    public int version;
    /**
     * When the card was fetched from the server (local time), 0 if never.
     */
    public long updateTime;

    public static VCard create(long uid, int version, short type) {
        VCard vCard = new VCard();
        vCard.uid = uid;
        vCard.version = version;
        vCard.type = type;
        return vCard;
    }

    public void copyFrom(VCard other) {
        uid = other.uid;
        type = other.type;
        name = other.name;
        avatarUrl = other.avatarUrl;
        description = other.description;
        extension = other.extension;
        status = other.status;
        version = other.version;
        updateTime = other.updateTime;
    }

    public short getStatus() {
        return status;
    }
}
