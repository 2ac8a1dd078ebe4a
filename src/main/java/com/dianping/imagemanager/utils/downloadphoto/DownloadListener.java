/*
 * Callbacks for one download. ImageDownloader.exec posts started, optional progress during network
 * reads, then one of canceled, failed or succeeded; a request canceled before starting gets only
 * canceled.
 */
package com.dianping.imagemanager.utils.downloadphoto;

/**
 * Download events, all on the main thread.
 */
public interface DownloadListener {
    void onDownloadStarted(DownloadInfo downloadInfo);

    void onDownloadCanceled(DownloadInfo downloadInfo);

    void onDownloadProgress(DownloadInfo downloadInfo, int finished, int total);

    void onDownloadFailed(DownloadInfo downloadInfo, DownloadResult result);

    void onDownloadSucceed(DownloadInfo downloadInfo, DownloadResult result);
}
