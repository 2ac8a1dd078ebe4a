package com.dianping.imagemanager.utils;

/**
 * A callback for the caller to get download progress info.
 */
public interface ProgressCallback {
    /**
     * Called when the transfer begins.
     */
    void onStart();

    /**
     * Called with the current progress of the transfer.
     *
     * @param transferedBytes The number of bytes transferred so far.
     * @param totalBytes The total number of bytes.
     */
    void onProgress(int transferedBytes, int totalBytes);

    /**
     * Called when the transfer completes.
     */
    void onFinish();
}
