/*
 * Holds the text of a yellow banner, an optional jump label and URL, and a long time value, and
 * can be written to a Parcel and restored. The Parcel constructor and writeToParcel handle the
 * four fields in the same order.
 */
package com.meituan.android.myfriends.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sankuai.model.NoProguard;

/**
 * 黄条文字的实体类
 */
@NoProguard
public class FeedYellowNoteModel implements Parcelable {

    public String text;
    public String jumpText;
    public String jumpUrl;
    public long time;

    public FeedYellowNoteModel() {
    }

    /**
     * The read order must match writeToParcel: the three strings first, then the long.
     */
    protected FeedYellowNoteModel(Parcel in) {
        text = in.readString();
        jumpText = in.readString();
        jumpUrl = in.readString();
        time = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(jumpText);
        dest.writeString(jumpUrl);
        dest.writeLong(time);
    }

    public static final Parcelable.Creator<FeedYellowNoteModel> CREATOR = new Creator<FeedYellowNoteModel>() {
        @Override
        public FeedYellowNoteModel createFromParcel(Parcel in) {
            return new FeedYellowNoteModel(in);
        }

        @Override
        public FeedYellowNoteModel[] newArray(int size) {
            return new FeedYellowNoteModel[size];
        }
    };
}
