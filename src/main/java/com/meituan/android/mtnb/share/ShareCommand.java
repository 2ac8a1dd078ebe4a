package com.meituan.android.mtnb.share;

import android.app.Activity;
import android.content.Intent;

import com.calmeren.mtzp.service.knb.ShareResultCallback;
import com.google.gson.Gson;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.CommonResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;
import com.meituan.android.mtnb.MTNB;
import com.sankuai.android.share.bean.ShareBaseBean;

/**
 * share.invoke {title, desc, url, image}: hands the content to the share screen
 * (ShareEmptyActivity, every channel offered); its outcome is the answer (status 0 shared, 1 not
 * shared).
 */
public class ShareCommand extends JsAbstractWebviewCodeCommand {

    @Override
    protected Object onExecute(CommandResponse message) {
        message.setCode(11);
        ShareData data = null;
        try {
            data = new Gson().fromJson(this.message.getArgs(), ShareData.class);
        } catch (Exception e) {
        }
        Activity activity = getJsBridge() == null ? null : getJsBridge().getActivity();
        if (data == null || activity == null) {
            return "shareData null";
        }
        ShareResultCallback callback = new ShareResultCallback() {
            @Override
            public void onShareComplete(int channel) {
                answer(0, "shared to channel " + channel);
            }

            @Override
            public void onShareFailed(int code, String text) {
                answer(1, text);
            }
        };
        String code = String.valueOf(callback.hashCode());
        MTNB.addListenerObject(code, callback);
        activity.startActivity(new Intent("com.calmeren.mtzp.intent.mtbn_share_empty")
                .setPackage(activity.getPackageName())
                .putExtra("extra_share_data", new ShareBaseBean(data.title, data.desc, data.url, data.image))
                .putExtra("listenercode", code));
        message.setCode(12);
        return "sharing";
    }

    private void answer(int status, String text) {
        CommandResponse result = new CommandResponse();
        result.setCode(10);
        CommonResponse response = new CommonResponse();
        response.status = status;
        response.message = text;
        toNotify(result, response);
    }

    static class ShareData {
        String title;
        String desc;
        String url;
        String image;
    }
}
