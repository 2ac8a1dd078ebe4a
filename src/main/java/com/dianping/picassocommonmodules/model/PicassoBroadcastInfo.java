/*
 * Carries two ints, from and to, across Parcel boundaries; writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.dianping.picassocommonmodules.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class PicassoBroadcastInfo implements Parcelable {
    /**
     * 启动方
     */
    public int from;
    /**
     * 接收方
     */
    public int to;

    public PicassoBroadcastInfo(int from, int to) {
        this.from = from;
        this.to = to;
    }

    @SuppressWarnings("WeakerAccess")
    protected PicassoBroadcastInfo(Parcel in) {
        // Reads must mirror writeToParcel, with from first and then to; swapping the order on
        // either side exchanges the two values.
        from = in.readInt();
        to = in.readInt();
    }

    public static final Creator<PicassoBroadcastInfo> CREATOR = new Creator<PicassoBroadcastInfo>() {
        @Override
        public PicassoBroadcastInfo createFromParcel(Parcel in) {
            return new PicassoBroadcastInfo(in);
        }

        @Override
        public PicassoBroadcastInfo[] newArray(int size) {
            return new PicassoBroadcastInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // The contents hold no file descriptors, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(from);
        dest.writeInt(to);
    }

    @Override
    public String toString() {
        // Builds JSON by hand, so from 1 and to 2 gives {"from":1,"to":2}.
        return "{\"from\":" + from + ",\"to\":" + to + "}";
    }
}
