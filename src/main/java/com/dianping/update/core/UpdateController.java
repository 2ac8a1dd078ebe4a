/*
 * Operations that UpdateManager delegates: checking for and downloading an update, running the
 * install check, and exposing the update info, the persisted download state and status, the
 * monitor, the configuration and the progress callback. DefaultUpdateManager is one
 * implementation.
 */
package com.dianping.update.core;

import android.content.Context;

import com.dianping.monitor.MonitorService;
import com.dianping.update.download.DownloadListener;
import com.dianping.update.download.DownloadListener.UpdateStatus;
import com.dianping.update.model.DownloadState;
import com.dianping.update.model.UpdateInfo;

public interface UpdateController {
    boolean checkUpdate();

    void startDownload(String updateUrl, VisibilityType visibility);

    void cancelDownload();

    void checkInstall(Context context);

    UpdateInfo getUpdateInfo();

    void setUpdateInfo(UpdateInfo updateInfo);

    int getLatestVersionCode();

    MonitorService getMonitor();

    DownloadState getUpdateState();

    void setDownloadStatus(UpdateStatus updateStatus);

    DownloadListener getDownloadTask();

    UpdateConfig getConfig();

    ProgressCallback getProgressCallback();
}
