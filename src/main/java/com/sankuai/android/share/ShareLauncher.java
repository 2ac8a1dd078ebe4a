/*
 * Starts the share activity; the requestCode form returns its result to that activity's
 * onActivityResult.
 */
package com.sankuai.android.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the share screen an intent names.
 */
public class ShareLauncher {

    public static void startShare(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void startShare(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
