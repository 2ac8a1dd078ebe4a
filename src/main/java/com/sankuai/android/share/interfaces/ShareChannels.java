package com.sankuai.android.share.interfaces;

/**
 * The channels a share can go to.
 */
public interface ShareChannels {

    enum Channel {
        WEIXIN_FRIEDN, WEIXIN_CIRCLE, QQ, QZONE, SINA_WEIBO, SMS, EMAIL
    }
}
