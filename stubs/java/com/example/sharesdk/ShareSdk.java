package com.example.sharesdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the QQ/Qzone and Weibo share SDKs, which no registry serves: like them it hands
 * the share to the channel's app, and answers "not installed" when that app is not on the device.
 */
public class ShareSdk {

    public interface Callback {
        void onShareResult(boolean shared, String message);
    }

    public static void share(Context context, String app, String title, String text, String url, Callback callback) {
        try {
            context.getPackageManager().getPackageInfo(app, 0);
        } catch (PackageManager.NameNotFoundException e) {
            callback.onShareResult(false, "not installed: " + app);
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setPackage(app).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text + " " + url)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (send.resolveActivity(context.getPackageManager()) == null) {
            callback.onShareResult(false, app + " takes no share");
            return;
        }
        context.startActivity(send);
        callback.onShareResult(true, "handed to " + app);
    }
}
