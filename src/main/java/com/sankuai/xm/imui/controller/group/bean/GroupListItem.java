/*
 * Holds one entry of the group list: group id, name, update timestamp, type and channel. The
 * tinyorm annotations mark which fields are stored and which accessors the generated proxy calls.
 * The proxy reads and writes values only through the getters and setters, and takes the table and
 * column names from the constants here.
 */
package com.sankuai.xm.imui.controller.group.bean;

import com.sankuai.xm.tinyormapt.annotation.Entity;
import com.sankuai.xm.tinyormapt.annotation.GetM;
import com.sankuai.xm.tinyormapt.annotation.Id;
import com.sankuai.xm.tinyormapt.annotation.Property;
import com.sankuai.xm.tinyormapt.annotation.SetM;

@Entity
public class GroupListItem {
    /**
     * These names are the stored column names, so renaming one changes the schema and the where
     * clause together.
     */
    public static final String GROUP_ID = "gid";
    public static final String GROUP_NAME = "name";
    public static final String GROUP_CHANNEL = "channel";
    public static final String GROUP_TYPE = "type";
    public static final String UPDATE_TIME = "uts";

    public static final String TABLE_NAME = "group_list";

    /**
     * This is the primary key, and the proxy uses it only in where and insert.
     */
    @Id
    @Property
    private long mGid;

    @Property
    private String mName;

    @Property
    private long mUts;
    /**
     * Defaults to 1, a value that also survives a query whose cursor lacks the type column.
     */
    @Property
    private int mType = 1;

    @Property
    private short mChannel;

    @GetM
    public long getGid() {
        return mGid;
    }

    @SetM
    public void setGid(long mGid) {
        this.mGid = mGid;
    }

    @GetM
    public String getName() {
        return mName;
    }

    @SetM
    public void setName(String mName) {
        this.mName = mName;
    }

    @GetM
    public long getUts() {
        return mUts;
    }

    @SetM
    public void setUts(long mUts) {
        this.mUts = mUts;
    }

    @GetM
    public int getType() {
        return mType;
    }

    @SetM
    public void setType(int mType) {
        this.mType = mType;
    }

    @GetM
    public short getChannel() {
        return mChannel;
    }

    @SetM
    public void setChannel(short mChannel) {
        this.mChannel = mChannel;
    }

    @Override
    public String toString() {
        return "GroupListItem{" +
                "mGid=" + mGid +
                ", mName='" + mName + '\'' +
                ", mUts=" + mUts +
                ", mType=" + mType +
                ", mChannel=" + mChannel +
                '}';
    }
}
