package com.meituan.android.mtplayer.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * What MTVideoPlayerView plays: the video url and the business that plays it (named in the
 * player's log).
 */
public class VideoPlayerParam {
    private final String url;
    private String businessTag;

    public VideoPlayerParam(String url) {
        this.url = url;
    }

    public void setBusinessTag(Context context, String businessTag) {
        this.businessTag = businessTag;
    }

    String getUrl() {
        return url;
    }

    String getBusinessTag() {
        return businessTag;
    }

    /**
     * A video already on the device (a file or content url) needs no download.
     */
    public boolean isCached() {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return scheme == null || "file".equals(scheme) || "content".equals(scheme);
    }
}
