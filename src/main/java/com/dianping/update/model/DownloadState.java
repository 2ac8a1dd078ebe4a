/*
 * Mutable holder pairing an update status with an integer progress value; status stays null and
 * progress 0 until they are set.
 */
package com.dianping.update.model;

import com.dianping.update.download.DownloadListener;

public class DownloadState {

    private DownloadListener.UpdateStatus status;
    private int progress;

    public DownloadListener.UpdateStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadListener.UpdateStatus status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
