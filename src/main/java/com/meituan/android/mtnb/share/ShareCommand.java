/*
 * Hands the page's content to the share SDK and answers in two steps: it returns at once with
 * a(12) and the text sharing, then from the SDK callback passes toNotify a fresh result at a(10)
 * with status 0 if shared, 1 if not. An unreadable payload or a missing Activity ends it early
 * with a(11).
 */
package com.meituan.android.mtnb.share;

import android.app.Activity;

import com.example.sharesdk.ShareSdk;
import com.google.gson.Gson;
import com.meituan.android.interfaces.f;
import com.meituan.android.mtnb.CommonResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;

/**
 * share.invoke {title, desc, url, image}: hands the content to the share SDK; its outcome is the
 * answer (status 0 shared, 1 not shared).
 */
public class ShareCommand extends JsAbstractWebviewCodeCommand {

    @Override
    protected Object onExecute(f message) {
        // a(11) is set first so that both early returns below carry it.
        message.a(11);
        ShareData data = null;
        try {
            // this.message is the command's field, not the parameter that shadows its name; a
            // parse error leaves data null.
            data = new Gson().fromJson(this.message.a(), ShareData.class);
        } catch (Exception e) {
        }
        Activity activity = getJsBridge() == null ? null : getJsBridge().getActivity();
        if (data == null || activity == null) {
            return "shareData null";
        }
        ShareSdk.share(activity, data.title, data.desc, data.url, data.image, new ShareSdk.Callback() {
            @Override
            public void onShareResult(boolean shared, String text) {
                f result = new f();
                result.a(10);
                CommonResponse response = new CommonResponse();
                response.status = shared ? 0 : 1;
                response.message = text;
                toNotify(result, response);
            }
        });
        message.a(12);
        return "sharing";
    }

    static class ShareData {
        String title;
        String desc;
        String url;
        String image;
    }
}
