package com.dianping.picasso.preload.network;

/**
 * The steps of one bundle download.
 */
public interface IPicassoBundleCallback {
    void onStart();

    void onDownloadSuccess();

    void onVerificationSuccess();

    void onUnZipSuccess();

    void onSuccess();

    void onFailure(String msg);
}
