/*
 * Starts PassportWebViewActivity with the configured help address in its "url" extra; when none is
 * configured, and an empty string counts as none, the built-in address is used.
 */
package com.meituan.passport.mtui.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.meituan.passport.PassportUIConfig;
import com.meituan.passport.PassportWebViewActivity;

/**
 * Opens passport's help page in this app's web screen.
 */
public class HelpUtils {
    private static final String DEFAULT_HELP_URL = "https://i.passport-host.example/help";

    public static void showHelp(Activity activity) {
        String url = PassportUIConfig.getHelpUrl();
        activity.startActivity(new Intent(activity, PassportWebViewActivity.class)
                .putExtra("url", TextUtils.isEmpty(url) ? DEFAULT_HELP_URL : url));
    }
}
