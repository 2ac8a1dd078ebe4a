/*
 * Holds one comment or reply in a feed and turns it into styled text for display. Three getters
 * each build one variant of the line once and cache it: the sender's name (clickable or only
 * colored), an optional reply label with the target's name, a colon, and the comment body. All of
 * them delegate to buildUserLine and buildReplyLine. The raw fields travel through a Parcel, but
 * the cached text does not.
 */
package com.meituan.android.myfriends.feed.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.meituan.android.myfriends.R;

import java.util.UUID;

public class FeedCommentItemModel implements Parcelable {
    /**
     * Starts as a random UUID. It is replaced by the parceled value when the object is read from a
     * Parcel.
     */
    public String id = UUID.randomUUID().toString();
    public String type;
    public String noteType;
    public String commentId;
    public String content;
    public String feedId;
    public FeedUserModel fromUser;
    public FeedUserModel toUser;
    public boolean isAnonymous;

    /**
     * Each cache is filled by the first successful call of its getter and returned unchanged after
     * that, even if a later call passes another Context or the fields change. Caches are not
     * parceled, so an unparceled copy rebuilds them.
     */
    private Spanned fromUserSpanned;
    private Spanned toUserSpanned;
    private Spanned contentSpanned;

    public FeedCommentItemModel() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side alone shifts
     * every later field. isAnonymous travels as a byte, and any non-zero value means true.
     */
    protected FeedCommentItemModel(Parcel in) {
        id = in.readString();
        type = in.readString();
        noteType = in.readString();
        commentId = in.readString();
        content = in.readString();
        feedId = in.readString();
        fromUser = in.readParcelable(FeedUserModel.class.getClassLoader());
        toUser = in.readParcelable(FeedUserModel.class.getClassLoader());
        isAnonymous = in.readByte() != 0;
    }

    /**
     * Returns null and caches nothing when fromUser is missing or its clickable name is empty, so
     * the guard is checked again on every call until it passes. The names come from pickUserText.
     */
    public Spanned getFromUserText(Context context) {
        if (fromUserSpanned == null && fromUser != null && !TextUtils.isEmpty(fromUser.getClickableName(context))) {
            Spanned fromUserName = pickUserText(context, true);
            Spanned toUserName = pickUserText(context, false);
            fromUserSpanned = buildUserLine(context, content, fromUserName, toUserName, false);
        }

        return fromUserSpanned;
    }

    /**
     * Always uses colored names and passes isUnclickable as true, so the reply label and colons
     * take the unclickable color instead of link colors. The guard tests the colored name, not the
     * clickable one.
     */
    public Spanned getToUserText(Context context) {
        if (toUserSpanned == null && fromUser != null && !TextUtils.isEmpty(fromUser.getColoredName(context))) {
            Spanned fromUserName = fromUser == null ? null : fromUser.getColoredName(context);
            Spanned toUserName = toUser == null ? null : toUser.getColoredName(context);
            toUserSpanned = buildUserLine(context, content, fromUserName, toUserName, true);
        }

        return toUserSpanned;
    }

    /**
     * Has no guard, so it always builds and caches. It has no leading sender name: the result is
     * the body alone, or the reply label, target name, colon and body when a target exists.
     */
    public Spanned getContentText(Context context) {
        if (contentSpanned == null) {
            Spanned fromUserName = pickUserText(context, true);
            Spanned toUserName = pickUserText(context, false);
            contentSpanned = buildReplyLine(context, content, fromUserName, toUserName, false);
        }

        return contentSpanned;
    }

    /**
     * A user with an empty userProfileUrl gets a colored name, and otherwise a clickable one.
     * Returns null when the chosen user is null.
     */
    private Spanned pickUserText(Context context, boolean isFromUser) {
        FeedUserModel pickUser = isFromUser ? fromUser : toUser;
        if (pickUser != null) {
            if (TextUtils.isEmpty(pickUser.userProfileUrl)) {
                return pickUser.getColoredName(context);
            } else {
                return pickUser.getClickableName(context);
            }
        }

        return null;
    }

    /**
     * Example: with user A, target B and content "hi" the result is A, reply label, B, colon,
     * "hi". With no target it is A, colon, "hi". With an empty user it is null.
     */
    private static Spanned buildUserLine(Context context, String content, Spanned user, Spanned atUser, boolean isUnclickable) {
        if (!TextUtils.isEmpty(user)) {
            if (TextUtils.isEmpty(atUser)) {
                // Needed only here, because buildReplyLine adds its own colon only when a target
                // user exists.
                Spanned colonText = Html.fromHtml("<font color=" + context.getResources().getColor(isUnclickable ? R.color.myfriends_feed_user_link_unclickable : R.color.myfriends_feed_user_link) + ">：</font>");
                return (Spanned) TextUtils.concat(user, colonText, buildReplyLine(context, content, user, atUser, isUnclickable));
            }
            return (Spanned) TextUtils.concat(user, buildReplyLine(context, content, user, atUser, isUnclickable));
        }

        return null;
    }

    private static Spanned buildReplyLine(Context context, String content, Spanned fromUser, Spanned toUser, boolean isUnclickable) {
        Spanned replyText = Html.fromHtml("<font color=" + context.getResources().getColor(isUnclickable ? R.color.myfriends_feed_user_link_unclickable : R.color.myfriends_feed_deep_gray) + ">回复</font>");
        Spanned colonText = Html.fromHtml("<font color=" + context.getResources().getColor(isUnclickable ? R.color.myfriends_feed_user_link_unclickable : R.color.myfriends_feed_user_link) + ">：</font>");
        String formattedContent = null;
        // trim throws on null content. Catching it leaves formattedContent null, which becomes
        // empty text below.
        try {
            formattedContent = content.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(formattedContent)) {
            // Encoding first makes characters such as < and & in the comment show as typed instead
            // of being parsed by fromHtml. Line breaks become <br> because fromHtml treats raw
            // newlines as spaces. \r\n is replaced first, so "a\r\nb" gives one break, not two.
            formattedContent = TextUtils.htmlEncode(formattedContent)
                    .replace("\r\n", "<br>")
                    .replace("\n", "<br>")
                    .replace("\r", "<br>");
        } else {
            formattedContent = "";
        }
        // The body is always deep gray, whatever isUnclickable says.
        Spanned contentText = Html.fromHtml("<font color=" + context.getResources().getColor(R.color.myfriends_feed_deep_gray) + ">" + formattedContent + "</font>");
        if (!TextUtils.isEmpty(toUser)) {
            return (Spanned) TextUtils.concat(replyText, toUser, colonText, contentText);
        }

        return contentText;
    }

    /**
     * The string "0" counts as no id, just like null or empty.
     */
    public boolean hasCommentId() {
        return !TextUtils.isEmpty(this.commentId) && !"0".equals(commentId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor's read order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(noteType);
        dest.writeString(commentId);
        dest.writeString(content);
        dest.writeString(feedId);
        dest.writeParcelable(fromUser, flags);
        dest.writeParcelable(toUser, flags);
        dest.writeByte((byte) (isAnonymous ? 1 : 0));
    }

    public static final Creator<FeedCommentItemModel> CREATOR = new Creator<FeedCommentItemModel>() {
        @Override
        public FeedCommentItemModel createFromParcel(Parcel in) {
            return new FeedCommentItemModel(in);
        }

        @Override
        public FeedCommentItemModel[] newArray(int size) {
            return new FeedCommentItemModel[size];
        }
    };

    @Override
    public String toString() {
        return "FeedComment{" +
                "type='" + type + "'" +
                "noteType='" + noteType + '\'' +
                ", commentId='" + commentId + '\'' +
                ", content='" + content + '\'' +
                ", fromUser=" + fromUser +
                ", toUser=" + toUser +
                '}';
    }
}
