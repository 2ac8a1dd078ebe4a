// Stand-in for the Umeng analytics agent (not served by any registry): page sessions are counted
// in memory and reported nowhere.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {
    private static int resumed;

    private MobclickAgent() {
    }

    public static synchronized void onResume(Context context) {
        resumed++;
    }

    public static synchronized void onPause(Context context) {
        if (resumed > 0) {
            resumed--;
        }
    }
}
