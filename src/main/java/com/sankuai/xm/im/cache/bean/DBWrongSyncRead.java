/*
 * Holds one row of the sync_read table as a mutable bean. The annotations mark the persisted
 * fields, the non-null id and the getter and setter pairs. The string constants name the same
 * columns that the table proxy writes as literals.
 */
package com.sankuai.xm.im.cache.bean;

import com.sankuai.xm.tinyormapt.annotation.Entity;
import com.sankuai.xm.tinyormapt.annotation.GetM;
import com.sankuai.xm.tinyormapt.annotation.Id;
import com.sankuai.xm.tinyormapt.annotation.NotNull;
import com.sankuai.xm.tinyormapt.annotation.Property;
import com.sankuai.xm.tinyormapt.annotation.SetM;

@Entity
public final class DBWrongSyncRead {

    /**
     * These names must stay equal to the literals in the proxy's create, insert, update, query and
     * where, which do not refer to the constants.
     */
    public static final String TABLE_NAME = "sync_read";
    public static final String CHAT_KEY = "chat_key";
    public static final String CHANNEL = "channel";
    public static final String PEER_APPID = "peerAppid";
    public static final String LOCAL_SERVER_STAMP = "lsts";
    public static final String REMOTE_SERVER_STAMP = "rsts";
    public static final String REMOTE_UNREAD = "r_unread";
    public static final String REMOTE_UPDATE_STAMP = "r_uts";
    public static final String REMOTE_MAX_UNREAD_STS = "r_mu_sts";
    public static final String DIRECTION = "dir";

    /**
     * The chat key is the only field marked as id and non-null. It is the value where matches on,
     * and the proxy's update never writes it, so changing it on a loaded object does not move the
     * row.
     */
    @Id
    @Property
    @NotNull
    private String mChatKey;

    /**
     * Both short fields start at 0 and are read back with Cursor.getShort, so stored values must
     * fit in a short.
     */
    @Property
    private short mChannel = 0;

    @Property
    private short mPeerAppId = 0;

    @Property
    private long mLsts;

    @Property
    private long mRsts;

    @Property
    private int mDir;

    /**
     * mUnread, mUts and mMaxUnreadSts are stored under r_unread, r_uts and r_mu_sts, so their
     * accessor names do not match the column names.
     */
    @Property
    private int mUnread;

    @Property
    private long mUts;

    @Property
    private long mMaxUnreadSts;

    @GetM
    public String getChatKey() {
        return mChatKey;
    }

    @SetM
    public void setChatKey(String chatKey) {
        mChatKey = chatKey;
    }

    @GetM
    public short getChannel() {
        return mChannel;
    }

    @SetM
    public void setChannel(short channel) {
        mChannel = channel;
    }

    @GetM
    public short getPeerAppid() {
        return mPeerAppId;
    }

    @SetM
    public void setPeerAppid(short peerAppId) {
        mPeerAppId = peerAppId;
    }

    @GetM
    public long getLsts() {
        return mLsts;
    }

    @SetM
    public void setLsts(long lsts) {
        mLsts = lsts;
    }

    @GetM
    public long getRsts() {
        return mRsts;
    }

    @SetM
    public void setRsts(long rsts) {
        mRsts = rsts;
    }

    @GetM
    public int getUnread() {
        return mUnread;
    }

    @SetM
    public void setUnread(int unread) {
        mUnread = unread;
    }

    @GetM
    public long getUts() {
        return mUts;
    }

    @SetM
    public void setUts(long uts) {
        mUts = uts;
    }

    @GetM
    public long getMaxUnreadSts() {
        return mMaxUnreadSts;
    }

    @SetM
    public void setMaxUnreadSts(long maxUnreadSts) {
        mMaxUnreadSts = maxUnreadSts;
    }

    @GetM
    public int getDir() {
        return mDir;
    }

    @SetM
    public void setDir(int dir) {
        mDir = dir;
    }
}
