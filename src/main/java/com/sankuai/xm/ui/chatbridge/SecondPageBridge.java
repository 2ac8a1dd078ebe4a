package com.sankuai.xm.ui.chatbridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.integration.secondpage.SecondPageProxy;

/**
 * The app's second pages of the chat screens (named in the manifest meta-data
 * xm_sdk_integration_second_page): links open in the web container through the app's gotoknb
 * route, as the chat push does. The app has no member picker for mentions.
 */
public class SecondPageBridge implements SecondPageProxy {

    @Override
    public void openAtPage(Context context, long cid, long uid, Callback<Intent> callback) {
        callback.onFailure(-1, "no mention page");
    }

    @Override
    public void openWebViewPage(Context context, String url, String title) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("imantou://i-mantou.meituan.com/gotoknb?url=" + Uri.encode(url)));
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        intent.setPackage(context.getPackageName());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void openWebViewPageDetailed(Context context, String url, boolean useFile, String title, long cid, String sign, String product) {
        openWebViewPage(context, useFile && !url.contains("://") ? Uri.fromFile(new java.io.File(url)).toString() : url, title);
    }
}
