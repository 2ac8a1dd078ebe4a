package com.dianping.imagemanager.utils.downloadphoto;

/**
 * What a download is about; a listener is handed it back with every event.
 */
public class DownloadInfo {
    protected final String url;
    volatile boolean canceled;

    public DownloadInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
