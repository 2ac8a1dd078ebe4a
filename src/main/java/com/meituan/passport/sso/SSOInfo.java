/*
 * Holds one shared-login account and carries it between components as a Parcelable. The Parcel
 * constructor reads the fields in the order writeToParcel writes them, and CREATOR rebuilds
 * instances from that parcel.
 */
package com.meituan.passport.sso;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * An account logged in in another app of the family, offered for a shared login.
 */
public class SSOInfo implements Parcelable {
    public long id;
    public String token;
    public String username;
    public String nickname;
    public String mobile;
    public String packagename;
    /**
     * Whether the account may be offered; it crosses the parcel as the int 1 or 0.
     */
    public boolean available;

    public SSOInfo() {
    }

    /**
     * Reads must match writeToParcel in order and type; swapping two string reads would, for
     * example, put the user name into token.
     */
    protected SSOInfo(Parcel in) {
        id = in.readLong();
        token = in.readString();
        username = in.readString();
        nickname = in.readString();
        mobile = in.readString();
        packagename = in.readString();
        // Any nonzero int reads back as true.
        available = in.readInt() != 0;
    }

    public boolean isEmptyToken() {
        return TextUtils.isEmpty(token);
    }

    /**
     * The name shown for the account: its nick name, else its user name.
     */
    public String getSSOUserName(Context context) {
        // A null or empty nick name falls back to username, which may itself be null; nickname ""
        // and username "abc" give "abc".
        return !TextUtils.isEmpty(nickname) ? nickname : username;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(token);
        dest.writeString(username);
        dest.writeString(nickname);
        dest.writeString(mobile);
        dest.writeString(packagename);
        dest.writeInt(available ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // The fields are only primitives and strings, so no special content flags are reported.
        return 0;
    }

    public static final Creator<SSOInfo> CREATOR = new Creator<SSOInfo>() {
        @Override
        public SSOInfo createFromParcel(Parcel in) {
            return new SSOInfo(in);
        }

        @Override
        public SSOInfo[] newArray(int size) {
            return new SSOInfo[size];
        }
    };
}
