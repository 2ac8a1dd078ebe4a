package com.dianping.mtcontent.bridge;

import android.support.annotation.Keep;

import java.util.List;

/**
 * The pictures of a feed the page asks to preview (feedPicClickMethod): which one was tapped and,
 * for each, its thumbnail, full photo and type.
 */
@Keep
public class FeedPreview {
    private int clickedIndex;
    private List<FeedPic> feedPics;

    public int getClickedIndex() {
        return clickedIndex;
    }

    public List<FeedPic> getFeedPics() {
        return feedPics;
    }

    @Keep
    public static class FeedPic {
        private String thumbnailUrl;
        private String photoUrl;
        private int type;

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public int getType() {
            return type;
        }
    }
}
