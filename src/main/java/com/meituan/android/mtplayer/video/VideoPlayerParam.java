package com.meituan.android.mtplayer.video;

import android.content.Context;

import com.meituan.android.mtplayer.video.proxy.ProxyConfig;

import java.io.File;

/**
 * A video to play: its url and, once a business tag is set, the cache the local proxy keeps it in
 * (cache/mtplayer/&lt;tag&gt;); without one the player streams the url directly.
 */
public class VideoPlayerParam {
    final String url;
    ProxyConfig proxyConfig;

    public VideoPlayerParam(String url) {
        this.url = url;
    }

    public void setBusinessTag(Context context, String tag) {
        proxyConfig = new ProxyConfig(new File(new File(context.getCacheDir(), "mtplayer"), tag));
    }

    /** Whether the whole video is in the cache already, so playing it needs no network. */
    public boolean isCached() {
        return proxyConfig != null && proxyConfig.isCached(url);
    }
}
