package com.sankuai.android.share.util;

import android.app.Activity;

import com.example.sharesdk.ShareSdk;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.a;
import com.sankuai.android.share.interfaces.b;

/**
 * Shares a bean to one channel through the social SDKs and tells the callback (if any) how it
 * ended.
 */
public class f {

    public static void a(Activity activity, final a.a_2 channel, ShareBaseBean bean, final b callback) {
        ShareSdk.share(activity, bean.getTitle(), bean.getContent(), bean.getUrl(), bean.getImageUrl(),
                new ShareSdk.Callback() {
                    @Override
                    public void onShareResult(boolean shared, String message) {
                        if (callback != null) {
                            callback.a(channel, shared ? b.a.COMPLETE : b.a.FAILED);
                        }
                    }
                });
    }
}
