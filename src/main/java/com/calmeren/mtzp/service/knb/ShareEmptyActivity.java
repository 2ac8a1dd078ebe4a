/*
 * Takes a share request from its intent and picks up the caller's result callback by a listener
 * code. When the allowed-channel bitmask names exactly one channel, it shares straight to that
 * channel and closes. Channel and install checks report failures through the same callback, with
 * -502 for a missing app and -500 for an unsupported channel. Finished shares are also forwarded
 * to that callback from onShareFinished.
 */
package com.calmeren.mtzp.service.knb;

import android.content.Intent;
import android.os.Bundle;

import com.meituan.android.mtnb.MTNB;
import com.sankuai.android.share.bean.ShareBaseBean;

public class ShareEmptyActivity extends com.sankuai.android.share.BaseShareActivity {

    ShareResultCallback shareCallback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String listenerCode = intent.getStringExtra("listenercode");
        // The listener is taken from MTNB by the code; anything other than a ShareResultCallback
        // leaves shareCallback null, so later failures and results go unreported.
        Object listenerObj = MTNB.getAndRemoveListenerObject(listenerCode);
        if (listenerObj instanceof ShareResultCallback) {
            shareCallback = (ShareResultCallback) listenerObj;
        }
        // The value is -1 when the extra is absent, which isSingleChannel rejects, so the activity
        // then does not share here and stays open.
        int supportShareType = intent.getIntExtra("extra_show_channel", -1);
        // 若只支持一种渠道，则直接调起分享
        if (isSingleChannel(supportShareType)) {
            shareToChannel(supportShareType, shareData);
            // This finish runs even when shareToChannel bailed out with a failure, for example a
            // mask of 4 that no branch handles.
            finish();
        }
    }

    // 只有一个二进制位为 1 时表示只支持一种渠道
    private boolean isSingleChannel(int supportShareType) {
        // For example, 256 gives 100000000, whose last 1 is at index 0, so the result is true; 384
        // gives 110000000, whose last 1 is at index 1, so it is false. The >= 1 test rules out 0
        // and negatives such as Integer.MIN_VALUE, whose binary string also has a single leading
        // 1.
        String shareBit = Integer.toBinaryString(supportShareType);
        if (supportShareType >= 1 && shareBit.lastIndexOf("1") == 0) {
            return true;
        }
        return false;
    }

    private void shareToChannel(int shareType, final ShareBaseBean bean) {
        com.sankuai.android.share.interfaces.ShareChannels.Channel shareChannel;
        // Each WeChat or QQ channel needs its app installed, otherwise the -502 failure is sent
        // and nothing is shared; Weibo (1) is shared without an install check.
        if (shareType == 256) {//只支持微信朋友圈
            if (com.sankuai.android.share.util.AppInstallUtils.isWeixinInstalled(ShareEmptyActivity.this)) {
                shareChannel = com.sankuai.android.share.interfaces.ShareChannels.Channel.WEIXIN_CIRCLE;
            } else {
                notifyChannelNotFound();
                return;
            }
        } else if (shareType == 128) {    // 只支持微信好友
            if (com.sankuai.android.share.util.AppInstallUtils.isWeixinInstalled(ShareEmptyActivity.this)) {
                shareChannel = com.sankuai.android.share.interfaces.ShareChannels.Channel.WEIXIN_FRIEDN;
            } else {
                notifyChannelNotFound();
                return;
            }
        } else if (shareType == 512) {    // QQ好友
            if (com.sankuai.android.share.util.AppInstallUtils.isQQInstalled(ShareEmptyActivity.this)) {
                shareChannel = com.sankuai.android.share.interfaces.ShareChannels.Channel.QQ;
            } else {
                notifyChannelNotFound();
                return;
            }
        } else if (shareType == 2) {    // qq空间
            if (com.sankuai.android.share.util.AppInstallUtils.isQQInstalled(ShareEmptyActivity.this)) {
                shareChannel = com.sankuai.android.share.interfaces.ShareChannels.Channel.QZONE;
            } else {
                notifyChannelNotFound();
                return;
            }
        } else if (shareType == 1) {    // 新浪微博
            shareChannel = com.sankuai.android.share.interfaces.ShareChannels.Channel.SINA_WEIBO;
        } else {
            // 暂不支持的
            if (shareCallback != null) {
                shareCallback.onShareFailed(-500, "native do not support");
            }
            return;
        }
        com.sankuai.android.share.util.ShareHelper.share(this, shareChannel, bean, shareCallback);
    }

    private void notifyChannelNotFound() {
        if (shareCallback != null) {
            shareCallback.onShareFailed(-502, "can not find share channel,you should install channel app first");
        }
    }

    @Override
    protected void onChannelSelected(int channel) {
        if (shareData instanceof ShareBaseBean) {
            doShare(shareData, channel);
        }
    }

    private void doShare(ShareBaseBean bean, int shareType) {
    }

    @Override
    protected void onShareFinished(com.sankuai.android.share.interfaces.ShareChannels.Channel channel, com.sankuai.android.share.interfaces.ShareListener.Status result) {
        if (shareCallback != null) {
            shareCallback.onShareResult(channel, result);
        }
    }
}
