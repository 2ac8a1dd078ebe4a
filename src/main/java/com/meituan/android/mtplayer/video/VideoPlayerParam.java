package com.meituan.android.mtplayer.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.mtplayer.video.proxy.ProxyConfig;

import java.io.File;

/**
 * What MTVideoPlayerView plays: the video url and the business that plays it. A business keeps
 * the videos it has fetched in its own cache folder (played through the local video proxy).
 */
public class VideoPlayerParam {
    private final String url;
    private String businessTag;
    private ProxyConfig proxyConfig;

    public VideoPlayerParam(String url) {
        this.url = url;
    }

    public void setBusinessTag(Context context, String businessTag) {
        this.businessTag = businessTag;
        this.proxyConfig = new ProxyConfig(new File(context.getCacheDir(), "mtplayer/" + businessTag));
    }

    String getUrl() {
        return url;
    }

    String getBusinessTag() {
        return businessTag;
    }

    ProxyConfig getProxyConfig() {
        return proxyConfig;
    }

    /**
     * A video on the device (a file or content url), or one the business's cache holds whole,
     * needs no download.
     */
    public boolean isCached() {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return scheme == null && new File(url).exists() || "file".equals(scheme) || "content".equals(scheme)
                || proxyConfig != null && proxyConfig.isCached(url);
    }
}
