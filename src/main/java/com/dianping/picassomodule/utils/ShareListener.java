package com.dianping.picassomodule.utils;

/**
 * Hears how a share ended: the channel, the result and an error text.
 */
public interface ShareListener {
    void onShare(int type, PMConstant.ShareResultStatus status, String errorString);
}
