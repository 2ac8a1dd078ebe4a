/*
 * Holds the comment and like area's display settings as public mutable fields with defaults;
 * instances come only from Builder.
 */
package com.meituan.android.myfriends.feed.widget;

/**
 * Display options of FeedCommentView: which counts, buttons and lists show, and whether likes and
 * comments are drawn with avatars (FULL_INFO) or as lines of text.
 */
public class FeedCommentStyle {
    public enum DisplayMode {
        FULL_INFO,
        TEXT,
    }

    public enum LayoutMode {
        FULL_INFO,
        COMPACT,
    }

    /**
     * Every show flag defaults to on, while compact and the two in-button count options default to
     * off.
     */
    public boolean showAvatar = true;
    public boolean showUsername = true;
    public boolean showCreatedAt = true;
    public boolean showContent = true;
    public boolean showReplies = true;
    public boolean showTitle = true;
    public boolean showLinks = true;
    public boolean showActions = true;
    public boolean showDivider = true;
    public boolean compact = false;
    public boolean showCount = true;
    public boolean showBadge = true;
    public boolean showClickableName = true;

    public boolean showViewedTimes = true;
    public boolean showLike = true;
    public boolean showLikeSummary = true;
    public boolean showLikeCountText = true;
    public boolean likeCountInButton = false;
    public boolean showLikeList = true;
    public boolean showCommentButton = true;
    public boolean showCommentCountText = true;
    public boolean commentCountInButton = false;
    public boolean showCommentList = true;
    public boolean showMoreButton = true;
    public boolean enableExpand = true;
    public boolean enableComment = true;
    public int commentPreviewCount = 3;
    public int maxLikeUsers = 9;

    public LayoutMode layoutMode = LayoutMode.COMPACT;
    public LayoutMode likeLayoutMode = LayoutMode.COMPACT;
    public DisplayMode commentDisplayMode = DisplayMode.TEXT;
    public DisplayMode likeDisplayMode = DisplayMode.TEXT;

    /**
     * The private constructor makes Builder the only way to get an instance.
     */
    private FeedCommentStyle() {
    }

    public static class Builder {
        /**
         * build sets nothing, so each call returns a fresh style with the defaults above, which
         * callers then change through the public fields.
         */
        public FeedCommentStyle build() {
            return new FeedCommentStyle();
        }
    }
}
