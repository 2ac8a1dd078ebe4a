/*
 * Collects a feed's interaction state: a view count, likes with the list of users who liked it,
 * and comments with their count. removeComment and setLiked keep each counter in step with its
 * list. Only feedId, id, feedType, content, hasOwnLike and comments go through the Parcel. The
 * other fields, including likeCount, commentCount, pvCount and likeUsers, come back at their
 * defaults after a restore.
 */
package com.meituan.android.myfriends.feed.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class FeedCommentModel implements Parcelable {
    public String feedId;
    public String id;
    public String editUrl;
    public int feedType;

    public int pvCount;

    public int likeCount;
    public boolean hasOwnLike;
    public ArrayList<FeedUserModel> likeUsers = new ArrayList<>();

    public int commentCount;
    public boolean isDeleted = false;
    public boolean isExpanded = false;
    public boolean isAnonymous;
    public ArrayList<FeedCommentItemModel> comments = new ArrayList<>();

    public String title;
    public String content;

    public String shareUrl;
    public String detailUrl;

    public int status;
    public long time;

    public FeedCommentModel(String feedId, String id) {
        this.feedId = feedId;
        this.id = id;
    }

    /**
     * Reads the same subset, in the same order, that writeToParcel writes.
     */
    protected FeedCommentModel(Parcel in) {
        feedId = in.readString();
        id = in.readString();
        feedType = in.readInt();
        content = in.readString();
        hasOwnLike = in.readByte() != 0;
        comments = in.createTypedArrayList(FeedCommentItemModel.CREATOR);
    }

    public static final Creator<FeedCommentModel> CREATOR = new Creator<FeedCommentModel>() {
        @Override
        public FeedCommentModel createFromParcel(Parcel in) {
            return new FeedCommentModel(in);
        }

        @Override
        public FeedCommentModel[] newArray(int size) {
            return new FeedCommentModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(feedId);
        dest.writeString(id);
        dest.writeInt(feedType);
        dest.writeString(content);
        dest.writeByte((byte) (hasOwnLike ? 1 : 0));
        dest.writeTypedList(comments);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Examples: 0 or less gives "0"; 9999 gives "9999"; 10000 to 99999 uses integer division by
     * 10000, so 25000 gives "2万"; 100000 and above gives "9万+".
     */
    public String getPvCountText() {
        final String value;

        if (pvCount > 0 && pvCount < 10 * 1000) {
            value = String.valueOf(pvCount);
        } else if (pvCount >= 10 * 1000 && pvCount < 100 * 1000) {
            value = String.valueOf(pvCount / 10000) + "万";
        } else if (pvCount >= 100 * 1000){
            value = "9万+";
        } else {
            value = "0";
        }

        return value;
    }

    /**
     * 从评论里删除对象
     * @param commentItemModel 要删除的评论对象
     * @return 如果删除成功，返回true，否则返回false
     */
    public boolean removeComment(FeedCommentItemModel commentItemModel) {
        // Matches on commentId, scanning from the end, so only the last matching entry is removed
        // and commentCount drops by one. The argument's commentId must be non-null because equals
        // is called on it. A null argument, or no match, returns false.
        if (commentItemModel != null) {
            for (int i = comments.size() - 1; i >= 0; i--) {
                if (commentItemModel.commentId.equals(comments.get(i).commentId)) {
                    comments.remove(i);
                    commentCount--;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Does nothing when the state is unchanged, so repeated calls never count twice. Otherwise
     * likeCount moves by one. A null likeUser changes only the count. Removal finds the first
     * entry from the end with the same userId, and adding does not check for duplicates.
     */
    public void setLiked(boolean like, FeedUserModel likeUser) {
        if (this.hasOwnLike != like) {
            hasOwnLike = like;
            likeCount = hasOwnLike ? likeCount + 1 : likeCount - 1;

            if (likeUser != null) {
                if (!hasOwnLike) { //remove current user from list
                    for (int i = likeUsers.size() - 1; i >= 0; i--) {
                        if (likeUsers.get(i) != null) {
                            if (TextUtils.equals(likeUsers.get(i).userId, likeUser.userId)) {
                                likeUsers.remove(i);
                                break;
                            }
                        }
                    }
                } else {
                    likeUsers.add(likeUser);
                }
            }
        }
    }

    public void toggleLike(FeedUserModel likeUser) {
        setLiked(!hasOwnLike, likeUser);
    }

    @Override
    public String toString() {
        return "FeedCommentModel{" +
                "feedId='" + feedId + '\'' +
                ", ID='" + id + '\'' +
                ", editUrl='" + editUrl + '\'' +
                ", feedType=" + feedType +
                ", pv=" + pvCount +
                ", likeCount=" + likeCount +
                ", commentCount=" + commentCount +
                ", hasOwnLike=" + hasOwnLike +
                ", likeUsersList=" + likeUsers +
                ", commentsList=" + comments +
                '}';
    }
}
