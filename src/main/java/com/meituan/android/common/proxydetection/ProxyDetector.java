/*
 * Records at class load whether JVM system properties name an HTTP or HTTPS proxy, exposing the
 * result through getProxyEnabled.
 */
package com.meituan.android.common.proxydetection;

import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;

public class ProxyDetector {

    private static boolean proxyEnabled = false;

    static {
        detectProxy();
    }

    public static boolean getProxyEnabled(){
        return proxyEnabled;
    }

    public static void detectProxy(){
        try {
            // A scheme counts only when both its host and port are set, e.g. http.proxyHost
            // without http.proxyPort gives false unless both https properties exist.
            proxyEnabled = (System.getProperty("http.proxyHost") != null
                    && System.getProperty("http.proxyPort") != null)
                    || (System.getProperty("https.proxyHost") != null
                    && System.getProperty("https.proxyPort") != null);
        }catch (Throwable e){
            MTGuardLog.error(e);
        }
    }
}
