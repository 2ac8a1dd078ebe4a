/*
 * Adapts the share library's listener to two callbacks: onShareResult maps the library's channel
 * to a small integer, then calls onShareComplete when the status is COMPLETE and onShareFailed
 * otherwise.
 */
package com.calmeren.mtzp.service.knb;

public abstract class ShareResultCallback implements com.sankuai.android.share.interfaces.ShareListener {

    public abstract void onShareComplete(int channel);

    public abstract void onShareFailed(int channel, String message);

    @Override
    public void onShareResult(com.sankuai.android.share.interfaces.ShareChannels.Channel shareChannel, com.sankuai.android.share.interfaces.ShareListener.Status shareStatus) {
        // The seven listed channels map to 0 through 6, and any other channel stays -1.
        int channel = -1;
        switch (shareChannel) {
            case WEIXIN_FRIEDN:
                channel = 0;
                break;
            case WEIXIN_CIRCLE:
                channel = 1;
                break;
            case QQ:
                channel = 2;
                break;
            case SMS:
                channel = 3;
                break;
            case SINA_WEIBO:
                channel = 4;
                break;
            case QZONE:
                channel = 5;
                break;
            case EMAIL:
                channel = 6;
                break;
        }
        if (shareStatus == com.sankuai.android.share.interfaces.ShareListener.Status.COMPLETE) {
            onShareComplete(channel);
        } else {
            // Any status other than COMPLETE discards the channel and passes error code -300 in
            // the first parameter.
            onShareFailed(-300, "unshare");
        }
    }
}
