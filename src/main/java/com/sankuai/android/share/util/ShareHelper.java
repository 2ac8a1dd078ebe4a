package com.sankuai.android.share.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.example.sharesdk.ShareSdk;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.ShareChannels;
import com.sankuai.android.share.interfaces.ShareListener;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a bean to one channel and tells the callback (if any) how it ended. WeChat friends and
 * moments get a web page message through the WeChat SDK; WeChat's answer comes back as the
 * "weixinshare" broadcast of WXEntryActivity. QQ, Qzone and Weibo go through their share SDK.
 */
public class ShareHelper {

    /** The app id WXEntryActivity handles WeChat's answers under. */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    public static void share(Activity activity, final ShareChannels.Channel channel, ShareBaseBean bean, final ShareListener callback) {
        if (channel == ShareChannels.Channel.WEIXIN_FRIEDN || channel == ShareChannels.Channel.WEIXIN_CIRCLE) {
            weixin(activity.getApplicationContext(), channel, bean, callback);
            return;
        }
        String app = channel == ShareChannels.Channel.SINA_WEIBO ? "com.sina.weibo" : "com.tencent.mobileqq";
        ShareSdk.share(activity, app, bean.getTitle(), bean.getContent(), bean.getUrl(),
                new ShareSdk.Callback() {
                    @Override
                    public void onShareResult(boolean shared, String message) {
                        report(callback, channel, shared ? ShareListener.Status.COMPLETE : ShareListener.Status.FAILED);
                    }
                });
    }

    private static void weixin(final Context context, final ShareChannels.Channel channel, ShareBaseBean bean, final ShareListener callback) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(bean.getUrl()));
        message.title = bean.getTitle();
        message.description = bean.getContent();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = channel == ShareChannels.Channel.WEIXIN_CIRCLE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        if (!api.isWXAppInstalled() || !api.registerApp(WX_APP_ID) || !api.sendReq(req)) {
            report(callback, channel, ShareListener.Status.FAILED);
            return;
        }
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                context.unregisterReceiver(this);
                int result = intent.getIntExtra("result", BaseResp.ErrCode.ERR_COMM);
                report(callback, channel, result == BaseResp.ErrCode.ERR_OK ? ShareListener.Status.COMPLETE
                        : result == BaseResp.ErrCode.ERR_USER_CANCEL ? ShareListener.Status.CANCEL : ShareListener.Status.FAILED);
            }
        }, new IntentFilter("weixinshare"));
    }

    private static void report(ShareListener callback, ShareChannels.Channel channel, ShareListener.Status status) {
        if (callback != null) {
            callback.onShareResult(channel, status);
        }
    }
}
