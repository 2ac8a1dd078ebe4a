/*
 * Callback contract for transfer events: state changes, progress as processed against total, and
 * errors with a code and a description.
 */
package com.sankuai.xm.file.transfer;

import com.sankuai.xm.file.bean.TransferContext;

public interface TransferListener {
    public void onStateChanged(TransferContext context, int state);

    public void onProgress(TransferContext context, double processed, double total);

    public void onError(TransferContext context, int errorCode, String errorDesp);
}
