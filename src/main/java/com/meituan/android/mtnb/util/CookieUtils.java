/*
 * Writes one cookie once for each entry of ValidDomainSet.DOMAINS, so the three listed domains get
 * three copies, then flushes the store so they persist.
 */
package com.meituan.android.mtnb.util;

import android.webkit.CookieManager;

import com.meituan.android.mtnb.checkauth.ValidDomainSet;

import java.net.HttpCookie;

/**
 * Writes the bridge's session cookies into the WebView cookie store for the trusted domains.
 */
public class CookieUtils {

    public static void setCookie(HttpCookie cookie) {
        if (cookie == null) {
            return;
        }
        CookieManager manager = CookieManager.getInstance();
        for (String domain : ValidDomainSet.DOMAINS) {
            StringBuilder value = new StringBuilder(cookie.getName()).append('=').append(cookie.getValue())
                    .append("; domain=.").append(domain).append("; path=/");
            // HttpCookie's default max age of -1 marks a session cookie, so no max-age is written;
            // a max age of 0 is written and expires the cookie at once.
            if (cookie.getMaxAge() >= 0) {
                value.append("; max-age=").append(cookie.getMaxAge());
            }
            manager.setCookie("https://" + domain, value.toString());
        }
        manager.flush();
    }
}
