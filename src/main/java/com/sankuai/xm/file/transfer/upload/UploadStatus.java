/*
 * Flags and hooks an upload loop can query: cancel, pause, finish and permission state, retry and
 * network checks, plus per-block and callback handlers.
 */
package com.sankuai.xm.file.transfer.upload;

import com.sankuai.xm.file.bean.Block;
import com.sankuai.xm.file.proxy.ValueHolder;

public interface UploadStatus {
    public boolean isCanceled();
    public boolean isPaused();
    public boolean isFinished();
    public boolean isUploadAllowed();
    public boolean isRetryable();
    public boolean checkNetwork();

    public boolean handleBlock(Block block);
    public boolean handleCallback(ValueHolder<Boolean> holder);
}
