/*
 * Forwarding helpers: post goes to HandlerUtils, and runOnUiThread uses the host's postOnUIThread,
 * which runs inline when already on the main thread.
 */
package com.dianping.picassocontroller.jse;

import com.dianping.picassocontroller.vc.PCSHost;

public class ThreadUtils {
    public static void post(android.os.Handler handler, Runnable runnable) {
        HandlerUtils.post(handler, runnable);
    }

    public static void runOnUiThread(PCSHost host, Runnable runnable) {
        host.postOnUIThread(runnable);
    }
}
