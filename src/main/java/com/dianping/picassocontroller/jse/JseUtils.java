/*
 * Queues a runnable on the JS engine obtained from the host's context.
 */
package com.dianping.picassocontroller.jse;

import com.dianping.picassocontroller.vc.PCSHost;

public class JseUtils {
    public static void runOnJsThread(PCSHost host, Runnable runnable) {
        JSEngineManager.getInstance(host.getContext()).getEngine().post(runnable);
    }
}
