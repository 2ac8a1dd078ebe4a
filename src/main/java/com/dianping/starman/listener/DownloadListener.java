package com.dianping.starman.listener;

import com.dianping.starman.DownloadTask;

/**
 * Hears a download task on the main thread; the task's getResponseCode() tells how it ended.
 */
public interface DownloadListener {
    void onStart(DownloadTask task);

    void onProgress(DownloadTask task, long downloadedBytes, long totalBytes);

    void onFinish(DownloadTask task);

    void onFail(DownloadTask task);

    void onCancel(DownloadTask task);
}
