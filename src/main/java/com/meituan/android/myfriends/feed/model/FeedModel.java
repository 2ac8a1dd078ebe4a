/*
 * Holds one entry of the friends feed: display text, share data, author, counters, nested photo,
 * place, note, consume, recommendation and comment models, plus UI state such as visibility,
 * expansion, list position and laid-out line count. Identity rests only on the immutable id, which
 * equals and hashCode use. Parceling carries just referType, referId, feedId and feedCommentModel,
 * and each unparceled copy gets a fresh id.
 */
package com.meituan.android.myfriends.feed.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import com.meituan.android.myfriends.feed.widget.FeedItemView;

import java.util.ArrayList;
import java.util.UUID;

public class FeedModel implements Parcelable {
    public String title;
    /**
     * Defaults to 1 unless set after construction.
     */
    public int type = 1;
    public int referType;
    public String referId;
    public int shopId;
    public int shopPower;

    public String avgPrice;
    public String scoreText;

    public String shareTitle;
    public String shareUrl;
    public String shareTips;
    public String shareIconUrl;

    public FeedUserModel feedUser;

    public String feedId;
    public int feedType;
    public int feedCount;
    public int friendCount;
    public String feedSource;
    public String feedSourceUrl;
    public String feedDetailNote;
    public String honourUrl;
    public int belongType;

    public String detailUrl;
    public int reviewType;

    public String createdAt;

    /**
     * The Spanned fields are built outside this class and are not parceled.
     */
    public Spanned title_spanned;
    public Spanned subtitle_spanned;
    public Spanned description_spanned;

    public Spanned content;

    public Spanned translatedContent;

    public FeedPhotoModel feedPhotoModel;

    public FeedPoiModel feedPoiModel;

    public FeedYellowNoteModel feedYellowNoteModel;

    public FeedConsumeModel feedConsumeModel;

    public ArrayList<FeedRecommendLink> recommendedInfos;
    public ArrayList<FeedRecommendGroup> recommendedGroups;

    public FeedCommentModel feedCommentModel;

    public FeedMgeModel feedMgeModel;

    public String feedIcon;

    public FeedExtraTag feedExtraTag;

    /**
     * The sole basis of equals and hashCode. It is final and set once by a constructor, never
     * null.
     */
    public final String id;
    public boolean isVisible = true;
    public boolean isContentExpanded = false;
    /**
     * Stays -1 until the item is given a position.
     */
    public int position = -1;

    private boolean isTranslated = false;
    private boolean isRefreshed = false;
    private boolean isPrepared = false;
    private boolean isBound = false;

    private FeedItemView.FeedItemCallback itemListener;

    public String sourceTitle;
    public String feedSubtitle;
    /**
     * Lines of the content text, counted when first laid out; -1 until then.
     */
    public int contentLineCount = -1;

    public FeedModel() {
        id = UUID.randomUUID().toString();
    }

    /**
     * A null id falls back to a random UUID, so equals and hashCode never see a null id.
     */
    public FeedModel(String id) {
        this.id = id == null ? UUID.randomUUID().toString() : id;
    }

    /**
     * Chains to the single-id constructor, so a null id still gets a UUID before feedId is set.
     */
    public FeedModel(String feedId, String id) {
        this(id);
        this.feedId = feedId;
    }

    /**
     * Calls this() first, so the id is a new random UUID rather than the sender's. The copy is
     * therefore not equal to the object that was written. Only four fields are read back; the rest
     * keep their defaults (type 1, isVisible true, position -1).
     */
    public FeedModel(Parcel in) {
        this();
        referType = in.readInt();
        referId = in.readString();
        feedId = in.readString();
        feedCommentModel = in.readParcelable(FeedCommentModel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must write in the same order as the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(referType);
        dest.writeString(referId);
        dest.writeString(feedId);
        dest.writeParcelable(feedCommentModel, flags);
    }

    public static final Creator<FeedModel> CREATOR = new Creator<FeedModel>() {
        @Override
        public FeedModel createFromParcel(Parcel in) {
            return new FeedModel(in);
        }

        @Override
        public FeedModel[] newArray(int size) {
            return new FeedModel[size];
        }
    };

    /**
     * True only for two or more feeds. A count of 0 or 1 gives false.
     */
    public boolean hasMultipleFeeds() {
        return feedCount > 1;
    }

    /**
     * A friendCount of 0 or less gives false.
     */
    public boolean hasFriends() {
        return friendCount > 0;
    }

    @Override
    public boolean equals(Object object) {
        // Compares ids only, so two models with the same feedId but different ids are unequal. A
        // null argument fails instanceof and gives false.
        return object instanceof FeedModel ? ((FeedModel) object).id.equals(id) : false;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Kept in a private field and not parceled, so an unparceled copy has no callback.
     */
    public void setItemListener(FeedItemView.FeedItemCallback callback) {
        this.itemListener = callback;
    }

    @Override
    public String toString() {
        return "FeedModel{" +
                "ID='" + id + '\'' +
                ", title='" + title + '\'' +
                ", type=" + type +
                ", referType=" + referType +
                ", referId='" + referId + '\'' +
                ", shopId=" + shopId +
                ", shopPower=" + shopPower +
                ", avgPrice='" + avgPrice + '\'' +
                ", scoreText='" + scoreText + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", shareTips='" + shareTips + '\'' +
                ", shareIconUrl='" + shareIconUrl + '\'' +
                ", feedUser=" + feedUser +
                ", feedId='" + feedId + '\'' +
                ", feedType=" + feedType +
                ", feedCount=" + feedCount +
                ", friendCount=" + friendCount +
                ", feedSource='" + feedSource + '\'' +
                ", feedDetailNote='" + feedDetailNote + '\'' +
                ", honourUrl='" + honourUrl + '\'' +
                ", belongType=" + belongType +
                ", detailUrl='" + detailUrl + '\'' +
                ", reviewType=" + reviewType +
                ", createdAt='" + createdAt + '\'' +
                ", content=" + content +
                ", translatedContent=" + translatedContent +
                ", feedPhotoModel=" + feedPhotoModel +
                ", feedPoiModel=" + feedPoiModel +
                ", feedYellowNoteModel=" + feedYellowNoteModel +
                ", recommendedInfos=" + recommendedInfos +
                ", feedCommentModel=" + feedCommentModel +
                ", isContentExpanded=" + isContentExpanded +
                '}';
    }

}
