/*
 * Holds a feed's media and review details: several string arrays for thumbnails, photo addresses,
 * titles and upload times, an int array of types, and counters and ids. It also declares three
 * media type constants. The class can be written to a Parcel and restored, and copyOf makes a copy
 * whose arrays are separate. The Drawable field is neither written to the Parcel nor copied.
 */
package com.meituan.android.myfriends.feed.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.Arrays;

@Keep
public class FeedPhotoModel implements Parcelable {
    public static final int TYPE_PIC_COMPATIBLE = 0;

    public static final int TYPE_PIC = 1;

    public static final int TYPE_VIDEO = 2;

    /**
     * 评论用户名
     */
    public String username;
    /**
     * 评论缩略图
     */
    public String[] thumbnailsPhotos;
    /**
     * 评论图片地址
     */
    public String[] photos;

    /**
     * 评论图片的标题
     */
    public String[] titles;

    public String[] uploadTimes;

    public int[] types;

    public String ID;

    public String feedbackId;
    /**
     * 评论内容
     */
    public String feedContent;

    public int likeCount;
    public int commentCount;
    public String feedDetailUrl;
    public int feedStar;
    public int hasOwnLike;

    public int feedType;

    public String feedUserId;
    public int reviewType;

    /**
     * Not written to the Parcel and not copied by copyOf, so it is null in both a restored
     * instance and a copy.
     */
    public Drawable bitmap;

    public FeedPhotoModel() {

    }

    /**
     * Fields are read in writeToParcel's order, not in declaration order; for example, ID comes
     * after feedUserId. Keep both lists aligned when adding a field.
     */
    protected FeedPhotoModel(Parcel in) {
        username = in.readString();
        thumbnailsPhotos = in.createStringArray();
        photos = in.createStringArray();
        titles = in.createStringArray();
        uploadTimes = in.createStringArray();
        types = in.createIntArray();
        feedbackId = in.readString();
        feedContent = in.readString();
        likeCount = in.readInt();
        commentCount = in.readInt();
        feedDetailUrl = in.readString();
        feedStar = in.readInt();
        hasOwnLike = in.readInt();
        feedType = in.readInt();
        feedUserId = in.readString();
        ID = in.readString();
        reviewType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        // Parcel's string- and int-array helpers record a null array and restore it as null, so
        // absent arrays survive the round trip.
        dest.writeStringArray(thumbnailsPhotos);
        dest.writeStringArray(photos);
        dest.writeStringArray(titles);
        dest.writeStringArray(uploadTimes);
        dest.writeIntArray(types);
        dest.writeString(feedbackId);
        dest.writeString(feedContent);
        dest.writeInt(likeCount);
        dest.writeInt(commentCount);
        dest.writeString(feedDetailUrl);
        dest.writeInt(feedStar);
        dest.writeInt(hasOwnLike);
        dest.writeInt(feedType);
        dest.writeString(feedUserId);
        dest.writeString(ID);
        dest.writeInt(reviewType);
    }

    public final static Creator<FeedPhotoModel> CREATOR = new Creator<FeedPhotoModel>() {
        @Override
        public FeedPhotoModel createFromParcel(Parcel in) {
            return new FeedPhotoModel(in);
        }

        @Override
        public FeedPhotoModel[] newArray(int size) {
            return new FeedPhotoModel[size];
        }
    };

    /**
     * Each array is copied with Arrays.copyOf, so replacing an element in the clone's array leaves
     * the original untouched. Null arrays stay null. Strings and primitive values are assigned
     * directly, and bitmap is left null.
     */
    public FeedPhotoModel copyOf() {
        FeedPhotoModel clone = new FeedPhotoModel();
        String[] thumbnails = null;
        String[] photoPaths = null;
        // These locals share names with fields, which is why the original values are read through
        // this.
        String[] titles = null;
        String[] uploadTimes = null;
        int[] types = null;
        if (this.thumbnailsPhotos != null) {
            thumbnails = Arrays.copyOf(this.thumbnailsPhotos, this.thumbnailsPhotos.length);
        }
        if (this.photos != null) {
            photoPaths = Arrays.copyOf(this.photos, this.photos.length);
        }
        if (this.titles != null) {
            titles = Arrays.copyOf(this.titles, this.titles.length);
        }
        if (this.uploadTimes != null) {
            uploadTimes = Arrays.copyOf(this.uploadTimes, this.uploadTimes.length);
        }
        if (this.types != null) {
            types = Arrays.copyOf(this.types, this.types.length);
        }
        clone.username = this.username;
        clone.thumbnailsPhotos = thumbnails;
        clone.photos = photoPaths;
        clone.titles = titles;
        clone.uploadTimes = uploadTimes;
        clone.types = types;
        clone.ID = this.ID;
        clone.feedbackId = this.feedbackId;
        clone.feedContent = this.feedContent;
        clone.likeCount = this.likeCount;
        clone.commentCount = this.commentCount;
        clone.feedDetailUrl = this.feedDetailUrl;
        clone.feedStar = this.feedStar;
        clone.hasOwnLike = this.hasOwnLike;
        clone.feedType = this.feedType;
        clone.feedUserId = this.feedUserId;
        clone.reviewType = this.reviewType;
        return clone;
    }
}
