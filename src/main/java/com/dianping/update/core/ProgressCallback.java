package com.dianping.update.core;

/**
 * Hears the download progress, 0 to 100.
 */
public interface ProgressCallback {
    void onProgress(int progress);
}
