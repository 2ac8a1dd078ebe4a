/*
 * Defines the callback that receives an update status together with an integer download type code,
 * plus the status and completion enums it reports.
 */
package com.dianping.update.download;

public interface DownloadListener {
    void onUpdateStatus(DownloadListener.UpdateStatus updateStatus,int downloadType);

    public static enum CompletionType {
        CANCEL, COMPLETE;

        private CompletionType() {
        }
    }

    public static enum UpdateStatus {
        UPDATED,TO_UPDATE, DOWNLOADING, DOWNLOAD_SUCCESS, DOWNLOAD_FAIL;

        private UpdateStatus() {
        }
    }
}
