/*
 * A mutable holder for the data of one feed detail. It keeps counts, flags, text and URL strings,
 * nested objects and lists, and each one is read or written only through its own getter and
 * setter. No method touches more than one field, so the fields are the only state and calls can
 * come in any order. Until a setter runs, ints read 0, booleans false, and strings, nested objects
 * and lists null. FeedShareCallback.onFeedDetailLoaded passes an instance of this class to its
 * implementer.
 */
package com.dianping.mtcontent.bridge;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class FeedDetail {

    /**
     * These URLs are stored exactly as the setters receive them; nothing in this class checks or
     * normalises them.
     */
    private String detailUrl;
    private String shareUrl;
    private String editUrl;
    /**
     * The counters are plain ints, and their setters check no range, so a negative value or a sum
     * that already overflowed is stored as given.
     */
    private int viewCount;
    private int reviewCount;
    /**
     * Type and status codes are kept as raw ints; this class defines no constants for them and
     * accepts any int.
     */
    private int feedType;
    private int reviewType;
    private int star;
    private int starType;
    /**
     * feedTime is an int rather than a long, so it holds at most 2147483647, and a larger number
     * must be narrowed before setFeedTime can accept it.
     */
    private int feedTime;
    private int likeCount;
    private int privacyStatus;
    private int commentCount;
    private int collectedCount;
    private int comboDishsNum;
    private String feedTagUrl;
    private String mainId;
    private String extraId;
    private String translateContent;
    private String honour;
    private String content;
    private String sourceUrl;
    private String sourceName;
    private String shareTips;
    private String actionNote;
    private String reportUrl;
    private String note;
    private String recommendText;
    private String recommendTag;
    private String contentTag;
    private String contentTitle;
    private String label0;
    private String label1;
    private String disableTips;
    /**
     * These flags are all false until set, and the class derives none of them from another field,
     * so isCollected and collectedCount, for example, can disagree.
     */
    private boolean anonymous;
    private boolean isDeletable;
    private boolean isCollectable;
    private boolean isCollected;
    private boolean isLike;
    private String bottomInfo;
    private String userDesc;
    private String richTitle;
    private String price;
    private String likeButton;
    private String time;
    private String scoreText;
    /**
     * Each of these fields is typed by one of the static classes at the end of this file, and none
     * of those classes declares a field of its own. A non-null value here therefore only shows
     * that an object was supplied.
     */
    private FeedUser feedUser;
    private FeedPoi feedPoi;
    private Share share;
    private FeedRecommend feedRecommend;
    private YellowNote yellowNote;
    private String title;
    private String mTNotExistMemo;
    private String likeListUrl;
    /**
     * richContent, richTitle and recommendRichText are separate fields from content, title and
     * recommendText; setting one never changes its counterpart.
     */
    private String richContent;
    private String recommendRichText;
    private ConsumeInfo consumeInfo;
    private String consumeTips;
    private CheckInFeed checkInFeed;
    private boolean isFeedAuthor;
    private FeedExtraTag2 feedExtraTag;
    private FeedBubble feedBubble;
    /**
     * A List<?> field accepts a list of any element type in its setter, but code holding the
     * getter's result can add only null to it. A List<Object> field needs exactly a List<Object>,
     * so passing a List<String> to setPictures does not compile.
     */
    private List<?> recommends;
    private List<?> comments;
    private List<Object> likeUsers;
    private List<Object> pictures;
    private List<Object> recommendInfoMap;
    private List<?> abstractList;
    private List<?> recommendInfoList;
    private List<?> buttonList;
    private List<Object> noteTagList;
    private List<Object> feedRelevantList;
    private List<Object> feedScoreList;
    private List<?> feedDealList;

    public String getScoreText() {
        return scoreText;
    }

    /**
     * Like every setter here, this assigns the argument directly with no check, so passing null
     * clears the value.
     */
    public void setScoreText(String scoreText) {
        this.scoreText = scoreText;
    }

    public String getTranslateContent() {
        return translateContent;
    }

    public void setTranslateContent(String translateContent) {
        this.translateContent = translateContent;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * commentCount is a stored number, not the size of the comments list; the two are set
     * independently, as are likeCount and likeUsers.
     */
    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * The field is already called isLike and the getter adds another "is", so bean introspection
     * reports a property named isLike rather than like. isIsCollectable, isIsCollected,
     * isIsDeletable and isIsFeedAuthor follow the same pattern.
     */
    public boolean isIsLike() {
        return isLike;
    }

    public void setIsLike(boolean isLike) {
        this.isLike = isLike;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getEditUrl() {
        return editUrl;
    }

    public void setEditUrl(String editUrl) {
        this.editUrl = editUrl;
    }

    public int getReviewType() {
        return reviewType;
    }

    public void setReviewType(int reviewType) {
        this.reviewType = reviewType;
    }

    public int getFeedType() {
        return feedType;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public String getMainId() {
        return mainId;
    }

    public void setMainId(String mainId) {
        this.mainId = mainId;
    }

    public String getHonour() {
        return honour;
    }

    public void setHonour(String honour) {
        this.honour = honour;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public FeedPoi getFeedPoi() {
        return feedPoi;
    }

    public void setFeedPoi(FeedPoi feedPoi) {
        this.feedPoi = feedPoi;
    }

    public FeedUser getFeedUser() {
        return feedUser;
    }

    public void setFeedUser(FeedUser feedUser) {
        this.feedUser = feedUser;
    }

    /**
     * The price is kept as a String, so this class does no numeric parsing, formatting or
     * rounding.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public FeedRecommend getFeedRecommend() {
        return feedRecommend;
    }

    public void setFeedRecommend(FeedRecommend feedRecommend) {
        this.feedRecommend = feedRecommend;
    }

    public String getActionNote() {
        return actionNote;
    }

    public void setActionNote(String actionNote) {
        this.actionNote = actionNote;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareTips() {
        return shareTips;
    }

    public void setShareTips(String shareTips) {
        this.shareTips = shareTips;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public Share getShare() {
        return share;
    }

    public void setShare(Share share) {
        this.share = share;
    }

    /**
     * anonymous has no "is" in its field name, so its getter is the usual isAnonymous and the
     * property name is simply anonymous.
     */
    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getRecommendText() {
        return recommendText;
    }

    public void setRecommendText(String recommendText) {
        this.recommendText = recommendText;
    }

    public String getContentTag() {
        return contentTag;
    }

    public void setContentTag(String contentTag) {
        this.contentTag = contentTag;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getLabel0() {
        return label0;
    }

    public void setLabel0(String label0) {
        this.label0 = label0;
    }

    public String getLabel1() {
        return label1;
    }

    public void setLabel1(String label1) {
        this.label1 = label1;
    }

    public String getBottomInfo() {
        return bottomInfo;
    }

    public void setBottomInfo(String bottomInfo) {
        this.bottomInfo = bottomInfo;
    }

    public String getExtraId() {
        return extraId;
    }

    public void setExtraId(String extraId) {
        this.extraId = extraId;
    }

    public String getRecommendTag() {
        return recommendTag;
    }

    public void setRecommendTag(String recommendTag) {
        this.recommendTag = recommendTag;
    }

    public String getLikeButton() {
        return likeButton;
    }

    public void setLikeButton(String likeButton) {
        this.likeButton = likeButton;
    }

    public int getStarType() {
        return starType;
    }

    public void setStarType(int starType) {
        this.starType = starType;
    }

    public String getUserDesc() {
        return userDesc;
    }

    public void setUserDesc(String userDesc) {
        this.userDesc = userDesc;
    }

    public int getFeedTime() {
        return feedTime;
    }

    public void setFeedTime(int feedTime) {
        this.feedTime = feedTime;
    }

    public String getRichTitle() {
        return richTitle;
    }

    public void setRichTitle(String richTitle) {
        this.richTitle = richTitle;
    }

    public int getPrivacyStatus() {
        return privacyStatus;
    }

    public void setPrivacyStatus(int privacyStatus) {
        this.privacyStatus = privacyStatus;
    }

    public YellowNote getYellowNote() {
        return yellowNote;
    }

    public void setYellowNote(YellowNote yellowNote) {
        this.yellowNote = yellowNote;
    }

    public String getDisableTips() {
        return disableTips;
    }

    public void setDisableTips(String disableTips) {
        this.disableTips = disableTips;
    }

    public int getComboDishsNum() {
        return comboDishsNum;
    }

    public void setComboDishsNum(int comboDishsNum) {
        this.comboDishsNum = comboDishsNum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The accessors capitalise this name as MTNotExistMemo. Because its first two letters are both
     * capitals, java.beans.Introspector leaves it unchanged, so the bean property is
     * MTNotExistMemo while the field is mTNotExistMemo.
     */
    public String getMTNotExistMemo() {
        return mTNotExistMemo;
    }

    public void setMTNotExistMemo(String mTNotExistMemo) {
        this.mTNotExistMemo = mTNotExistMemo;
    }

    public String getFeedTagUrl() {
        return feedTagUrl;
    }

    public void setFeedTagUrl(String feedTagUrl) {
        this.feedTagUrl = feedTagUrl;
    }

    public boolean isIsCollectable() {
        return isCollectable;
    }

    public void setIsCollectable(boolean isCollectable) {
        this.isCollectable = isCollectable;
    }

    public boolean isIsCollected() {
        return isCollected;
    }

    public void setIsCollected(boolean isCollected) {
        this.isCollected = isCollected;
    }

    public int getCollectedCount() {
        return collectedCount;
    }

    public void setCollectedCount(int collectedCount) {
        this.collectedCount = collectedCount;
    }

    public boolean isIsDeletable() {
        return isDeletable;
    }

    public void setIsDeletable(boolean isDeletable) {
        this.isDeletable = isDeletable;
    }

    public String getLikeListUrl() {
        return likeListUrl;
    }

    public void setLikeListUrl(String likeListUrl) {
        this.likeListUrl = likeListUrl;
    }

    public ConsumeInfo getConsumeInfo() {
        return consumeInfo;
    }

    public void setConsumeInfo(ConsumeInfo consumeInfo) {
        this.consumeInfo = consumeInfo;
    }

    public String getConsumeTips() {
        return consumeTips;
    }

    public void setConsumeTips(String consumeTips) {
        this.consumeTips = consumeTips;
    }

    public CheckInFeed getCheckInFeed() {
        return checkInFeed;
    }

    public void setCheckInFeed(CheckInFeed checkInFeed) {
        this.checkInFeed = checkInFeed;
    }

    public String getRichContent() {
        return richContent;
    }

    public void setRichContent(String richContent) {
        this.richContent = richContent;
    }

    public String getRecommendRichText() {
        return recommendRichText;
    }

    public void setRecommendRichText(String recommendRichText) {
        this.recommendRichText = recommendRichText;
    }

    public boolean isIsFeedAuthor() {
        return isFeedAuthor;
    }

    public void setIsFeedAuthor(boolean isFeedAuthor) {
        this.isFeedAuthor = isFeedAuthor;
    }

    public FeedExtraTag2 getFeedExtraTag() {
        return feedExtraTag;
    }

    public void setFeedExtraTag(FeedExtraTag2 feedExtraTag) {
        this.feedExtraTag = feedExtraTag;
    }

    public FeedBubble getFeedBubble() {
        return feedBubble;
    }

    public void setFeedBubble(FeedBubble feedBubble) {
        this.feedBubble = feedBubble;
    }

    public List<?> getRecommends() {
        return recommends;
    }

    /**
     * The given list is stored itself, not copied, so later changes made through the caller's
     * reference show up through getRecommends.
     */
    public void setRecommends(List<?> recommends) {
        this.recommends = recommends;
    }

    public List<?> getComments() {
        return comments;
    }

    public void setComments(List<?> comments) {
        this.comments = comments;
    }

    /**
     * This returns the stored list itself, so adding to or removing from the result changes this
     * object's state.
     */
    public List<Object> getLikeUsers() {
        return likeUsers;
    }

    public void setLikeUsers(List<Object> likeUsers) {
        this.likeUsers = likeUsers;
    }

    public List<Object> getPictures() {
        return pictures;
    }

    public void setPictures(List<Object> pictures) {
        this.pictures = pictures;
    }

    public List<?> getAbstractList() {
        return abstractList;
    }

    public void setAbstractList(List<?> abstractList) {
        this.abstractList = abstractList;
    }

    public List<?> getRecommendInfoList() {
        return recommendInfoList;
    }

    public void setRecommendInfoList(List<?> recommendInfoList) {
        this.recommendInfoList = recommendInfoList;
    }

    public List<?> getButtonList() {
        return buttonList;
    }

    public void setButtonList(List<?> buttonList) {
        this.buttonList = buttonList;
    }

    /**
     * Despite its name, this field is typed List<Object>, so a caller holding a Map has to put it
     * in a list before calling the setter.
     */
    public List<Object> getRecommendInfoMap() {
        return recommendInfoMap;
    }

    public void setRecommendInfoMap(List<Object> recommendInfoMap) {
        this.recommendInfoMap = recommendInfoMap;
    }

    public List<Object> getNoteTagList() {
        return noteTagList;
    }

    public void setNoteTagList(List<Object> noteTagList) {
        this.noteTagList = noteTagList;
    }

    public List<Object> getFeedRelevantList() {
        return feedRelevantList;
    }

    public void setFeedRelevantList(List<Object> feedRelevantList) {
        this.feedRelevantList = feedRelevantList;
    }

    public List<Object> getFeedScoreList() {
        return feedScoreList;
    }

    public void setFeedScoreList(List<Object> feedScoreList) {
        this.feedScoreList = feedScoreList;
    }

    public List<?> getFeedDealList() {
        return feedDealList;
    }

    public void setFeedDealList(List<?> feedDealList) {
        this.feedDealList = feedDealList;
    }


    /**
     * This class declares no members, so an instance carries nothing beyond being non-null; the
     * other empty nested classes below behave the same way.
     */
    public static class YellowNote {
    }

    /**
     * Share has no fields of its own, and ShareInfo is only nested inside it by name, so holding a
     * Share gives no access to any ShareInfo data.
     */
    public static class Share {


        /**
         * As a static nested class it can be created without a Share. It has getters but no
         * setters or constructor parameters, so a new instance reads type 0 and null strings
         * unless something writes its private fields reflectively.
         */
        public static class ShareInfo {

            private int type;
            private String title;
            private String content;
            private String url;
            private String imageUrl;
            private String channel;

            public int getType() {
                return this.type;
            }

            /**
             * Because this getter is named getTitle2 rather than getTitle, bean introspection sees
             * a read-only property title2 backed by the title field. getContent2 does the same for
             * content.
             */
            public String getTitle2() {
                return this.title;
            }

            public String getContent2() {
                return this.content;
            }

            public String getUrl() {
                return this.url;
            }

            public String getImageUrl() {
                return this.imageUrl;
            }

            public String getChannel() {
                return this.channel;
            }
        }

    }

    public static class FeedUser {

    }

    public static class FeedRecommend {
    }

    public static class FeedPoi {

    }

    public static class FeedExtraTag2 {
    }

    public static class FeedBubble {
    }

    public static class ConsumeInfo {
    }

    public static class CheckInFeed {
    }
}
