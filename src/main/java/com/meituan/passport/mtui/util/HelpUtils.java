package com.meituan.passport.mtui.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.passport.PassportUIConfig;

/**
 * Opens passport's help page in this app.
 */
public class HelpUtils {
    private static final String DEFAULT_HELP_URL = "https://i.passport-host.example/help";

    public static void showHelp(Activity activity) {
        String url = PassportUIConfig.getHelpUrl();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TextUtils.isEmpty(url) ? DEFAULT_HELP_URL : url));
        intent.setPackage(activity.getPackageName());
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}
