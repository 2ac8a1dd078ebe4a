package com.sankuai.android.share.interfaces;

/**
 * Told how a share to a channel ended.
 */
public interface b {

    enum a {
        COMPLETE, FAILED, CANCEL
    }

    void a(com.sankuai.android.share.interfaces.ShareChannels.Channel channel, a status);
}
