/*
 * Location message bean holding latitude and longitude as doubles starting at 0.0, plus a place
 * name and an image URL starting empty. The constructor sets message type 9.
 */
package com.sankuai.xm.im.message.bean;

/**
 * IM消息类型：位置消息
 * <p>
 */
public class GPSMessage extends IMMessage {
    /**
     * Zero is also the default, so an unset coordinate cannot be told apart from a real 0.0 by its
     * value alone.
     */
    private double mLatitude = 0.0;
    private double mLongitude = 0.0;
    private String mName = "";
    private String mImgUrl = "";

    public GPSMessage() {
        this.setMsgType(9);
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.mImgUrl = imgUrl;
    }

    /**
     * Copies the inherited fields, then all four location fields, but only when the target is a
     * GPSMessage.
     */
    @Override
    public void copyTo(IMMessage msg) {
        super.copyTo(msg);
        if (msg instanceof GPSMessage) {
            GPSMessage gpsMessage = (GPSMessage) msg;
            gpsMessage.mLatitude = this.mLatitude;
            gpsMessage.mLongitude = this.mLongitude;
            gpsMessage.mName = this.mName;
            gpsMessage.mImgUrl = this.mImgUrl;
        }

    }
}
