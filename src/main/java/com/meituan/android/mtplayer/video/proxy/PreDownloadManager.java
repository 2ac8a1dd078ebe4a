/*
 * Keeps the urls being pre-downloaded in a synchronized list, backed by a fixed pool of four
 * threads. Stopping a url only logs the stop and removes that url from the list.
 */
package com.meituan.android.mtplayer.video.proxy;

import com.meituan.android.mtplayer.video.utils.VideoLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 预下载任务管理
 */
public class PreDownloadManager {

    private static final ExecutorService executor = com.sankuai.android.jarvis.JarvisExecutors.newFixedThreadPool("mtplayer_video-predownload", 4);

    private static final List<String> downloadingUrls = Collections.synchronizedList(new ArrayList<String>());

    public static void stopPreDownload(String url) {
        // contains and remove lock separately, and remove drops only the first matching entry.
        if (downloadingUrls.contains(url)) {
            VideoLog.log("PreDownload", "stop pre download");
            downloadingUrls.remove(url);
        }
    }

}
