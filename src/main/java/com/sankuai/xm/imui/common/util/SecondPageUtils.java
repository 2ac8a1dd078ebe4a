/*
 * Opens secondary pages, the at page and web view pages, through a SecondPageProxy looked up from
 * ProxyManager. Each method first checks its own LocalConfig switch, does nothing when the switch
 * is off or no proxy is found, and logs any exception instead of throwing it.
 */
package com.sankuai.xm.imui.common.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.integration.ProxyManager;
import com.sankuai.xm.integration.secondpage.SecondPageProxy;
import com.sankuai.xm.imui.localconfig.LocalConfig;

public class SecondPageUtils {

    private static SecondPageProxy getSecondPageProxy() {
        // The cast throws ClassCastException if the object under this key has another type; the
        // callers' catch blocks absorb it.
        return (SecondPageProxy) ProxyManager.getProxy("Proxy_Second_Page");
    }

    /**
     * The callback goes to the proxy unchanged. It is not called here when the page is disabled,
     * when no proxy is found, or when an exception is caught.
     */
    public static void openAtPage(Context context, long cid, long uid, @NonNull Callback<Intent> callback) {
        try {
            if (LocalConfig.getInstance().isAtPageEnabled()) {
                SecondPageProxy proxy = getSecondPageProxy();
                if (proxy != null) {
                    proxy.openAtPage(context, cid, uid, callback);
                }
            }
        } catch (Exception e) {
            ErrorReporter.logException(e, "SecondPageUtils::getAtPage");
        }
    }

    public static void openWebViewPage(Context context, String url, String title) {
        try {
            if (LocalConfig.getInstance().isWebViewPageEnabled()) {
                SecondPageProxy proxy = getSecondPageProxy();
                if (proxy != null) {
                    proxy.openWebViewPage(context, url, title);
                }
            }
        } catch (Exception e) {
            ErrorReporter.logException(e, "SecondPageUtils::getWebViewPage");
        }
    }

    public static void openWebViewPageDetailed(Context context, String url, boolean useFile, String title, long cid, String sign, String product) {
        try {
            if (LocalConfig.getInstance().isDetailedWebViewPageEnabled()) {
                SecondPageProxy proxy = getSecondPageProxy();
                if (proxy != null) {
                    proxy.openWebViewPageDetailed(context, url, useFile, title, cid, sign, product);
                }
            }
        } catch (Exception e) {
            ErrorReporter.logException(e, "SecondPageUtils::getWebViewPage");
        }
    }
}
