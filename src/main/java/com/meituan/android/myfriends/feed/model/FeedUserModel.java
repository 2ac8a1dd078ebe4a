/*
 * Represents a feed user and builds two cached forms of the user's name. The colored name is
 * greyed text with the name HTML-escaped. The clickable name is a span that reports a click
 * through FeedMgeUtils and then opens the profile URL with a VIEW intent limited to this app's
 * package. setType and setMgeModel only affect the clickable name if they are called before it is
 * first built, because it is cached and clickType is set during that build. Only userId, username
 * and avatar go through the Parcel.
 */
package com.meituan.android.myfriends.feed.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.meituan.android.myfriends.R;
import com.meituan.android.myfriends.feed.utils.FeedMgeUtils;

import java.lang.ref.WeakReference;

public class FeedUserModel implements Parcelable {
    public String userId;
    public String username;
    public String avatar;

    public String tag;
    public String level;
    public String levelName;

    public String[] badges;

    public String userProfileUrl;
    public String profileToast;

    private Spanned coloredName;
    private Spanned clickableName;

    /**
     * 0 leaves the click type alone; 2 sets clickType to 24, and any other non-zero value sets it
     * to 23.
     */
    int mType = 0;

    private FeedMgeModel feedMgeModel;

    public FeedUserModel() {
    }

    /**
     * Formats the profile URL from userId; an empty or null userId gives a null URL.
     */
    public FeedUserModel(String userId,String userName,String avatar) {
        this.userId=userId;
        this.username=userName;
        this.avatar=avatar;
        userProfileUrl = TextUtils.isEmpty(userId) ? null : String.format("calmeren://www.meituan.com/userreview/?uid=%s", userId);
    }

    /**
     * userProfileUrl is not restored, so a restored user has no URL and
     * FeedCommentItemModel.pickUserText chooses the colored name for it.
     */
    protected FeedUserModel(Parcel in) {
        userId = in.readString();
        username = in.readString();
        avatar = in.readString();
    }

    public void setType(int type) {
        this.mType = type;
    }

    /**
     * Returns null while username is empty and retries on the next call.
     */
    public Spanned getColoredName(Context context) {
        if (coloredName == null && !TextUtils.isEmpty(username)) {
            coloredName = Html.fromHtml("<font color="
                    + context.getResources().getColor(R.color.myfriends_feed_user_link_unclickable) + ">"
                    + TextUtils.htmlEncode(username) + "</font>");
        }

        return coloredName;
    }

    public Spanned getClickableName(Context context) {
        if (clickableName == null && !TextUtils.isEmpty(username)) {
            SpannableString spannable = new SpannableString(username);
            // Changes clickType on the FeedMgeModel object given to setMgeModel, so anyone else
            // holding that same object sees the new value.
            if (feedMgeModel != null && mType != 0) {
                feedMgeModel.clickType = mType == 2 ? 24 : 23;
            }
            // The span covers the whole name and is created once, with the context, URL and
            // FeedMgeModel that exist at that moment.
            spannable.setSpan(new UserClickSpan(context, userProfileUrl, feedMgeModel), 0, username.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            clickableName = spannable;
        }

        return clickableName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(username);
        dest.writeString(avatar);
    }

    @Override
    public String toString() {
        return "FeedUserModel{" +
                "mType=" + mType +
                ", userid='" + userId + '\'' +
                ", username='" + username + '\'' +
                ", avatar='" + avatar + '\'' +
                ", userProfileUrl='" + userProfileUrl + '\'' +
                '}';
    }

    /**
     * Holds the context through a WeakReference, which does not keep it from being
     * garbage-collected. Once the context is gone, clicks do nothing and updateDrawState leaves
     * the paint unchanged.
     */
    private static class UserClickSpan extends ClickableSpan {
        private WeakReference<Context> contextRef;
        private String url;
        private FeedMgeModel mgeModel;

        UserClickSpan(Context context, String url, FeedMgeModel mgeModel) {
            this.contextRef = new WeakReference<>(context);
            this.url = url;
            this.mgeModel = mgeModel;
        }

        @Override
        public void onClick(View widget) {
            if (contextRef != null) {
                Context context = contextRef.get();
                if (context != null) {
                    try {
                        // The click is reported before navigation is tried, so it is recorded even
                        // when starting the activity fails.
                        if (mgeModel != null) {
                            FeedMgeUtils.reportFeedClick(mgeModel);
                        }

                        // A null url makes Uri.parse throw; that exception, and a failure to start
                        // the activity, are caught and printed.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setPackage(context.getPackageName());
                        context.startActivity(intent);
                        // cancelPendingInputEvents exists only from API 19 on, so older devices
                        // skip it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            widget.cancelPendingInputEvents();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            if (contextRef != null) {
                Context context = contextRef.get();
                if (context != null) {
                    // Uses the normal link color with no underline. super is not called, so the
                    // default link styling is replaced entirely.
                    ds.setColor(context.getResources().getColor(R.color.myfriends_feed_user_link));
                    ds.setUnderlineText(false);
                }
            }
        }
    }

    /**
     * Takes effect only if called before the first getClickableName.
     */
    public void setMgeModel(FeedMgeModel feedMgeModel){
        this.feedMgeModel=feedMgeModel;
    }

    public static final Creator<FeedUserModel> CREATOR = new Creator<FeedUserModel>() {
        @Override
        public FeedUserModel createFromParcel(Parcel in) {
            return new FeedUserModel(in);
        }

        @Override
        public FeedUserModel[] newArray(int size) {
            return new FeedUserModel[size];
        }
    };
}
