/*
 * Holds the display flags and limits for feed and comment views as public fields with defaults.
 * The constructor is private, so instances come only from Builder, and it turns likeStyle into a
 * compact style with almost every element hidden, while commentStyle keeps the
 * FeedCommentStyle.Builder defaults.
 */
package com.meituan.android.myfriends.feed.widget;

/**
 * 控制FeedView和FeedCommentView展示定制选项
 */

public class FeedViewOptions {
    public boolean showAvatar = true;
    public boolean showUsername = true;
    public boolean showCreatedAt = true;
    public boolean showContent = true;
    public boolean showLikes = true;
    public boolean showReplies = true;
    public boolean showTitle = false;
    public boolean showLinks = true;
    public boolean showTime = true;
    public boolean showActions = true;
    public boolean showDivider = false;
    public boolean showCount = true;
    public boolean showMore = true;
    public boolean showBadge = false;

    public int maxAvatars = 6;
    public AvatarShape avatarShape = AvatarShape.SQUARED;
    public int maxLikeUsers = 9;

    public FeedCommentStyle commentStyle = new FeedCommentStyle.Builder().build();
    public FeedCommentStyle likeStyle = new FeedCommentStyle.Builder().build();

    public enum AvatarShape {
        NORMAL,
        SQUARED,
    }

    private FeedViewOptions() {
        applyCompactStyle(likeStyle);
    }

    /**
     * Does nothing for a null style; otherwise it sets compact and clears every other flag listed,
     * clickable names included.
     */
    private static void applyCompactStyle(FeedCommentStyle s) {
        if (s != null) {
            s.showAvatar = false;
            s.showUsername = false;
            s.showCreatedAt = false;
            s.showContent = false;
            s.showReplies = false;
            s.showTitle = false;
            s.showLinks = false;
            s.showActions = false;
            s.showDivider = false;
            s.compact = true;
            s.showCount = false;
            s.showClickableName = false;
            s.showBadge = false;
        }
    }

    public static class Builder {
        private FeedViewOptions options;

        public Builder() {
            options = new FeedViewOptions();
        }

        /**
         * Returns the same instance on every call, so two build() calls on one Builder share one
         * mutable object.
         */
        public FeedViewOptions build() {
            return options;
        }
    }
}
