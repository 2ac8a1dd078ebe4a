package com.sankuai.android.share.interfaces;

/**
 * Told how a share to a channel ended.
 */
public interface ShareListener {

    enum Status {
        COMPLETE, FAILED, CANCEL
    }

    void onShareResult(com.sankuai.android.share.interfaces.ShareChannels.Channel channel, Status status);
}
