package com.sankuai.meituan.android.knb.util;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * URL helpers of the web container.
 */
public final class UriUtil {

    private UriUtil() {
    }

    /**
     * Puts each query parameter of a hierarchical URI into the bundle (the first value of a
     * repeated name); a web page's URI is itself the page to load ("url").
     */
    public static void fillQueryParameterInBundle(Uri uri, Bundle bundle) {
        if (uri == null || bundle == null || !uri.isHierarchical()) {
            return;
        }
        for (String name : uri.getQueryParameterNames()) {
            bundle.putString(name, uri.getQueryParameter(name));
        }
        if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
            bundle.putString("url", uri.toString());
        }
    }

    /**
     * The URL without its query and fragment ("" for null).
     */
    public static String clearQueryAndFragment(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int end = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query >= 0) {
            end = query;
        }
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end);
    }

    /**
     * The URL without "scheme://" (or "scheme:").
     */
    public static String clearScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int colon = url.indexOf(':');
        if (colon < 0 || url.indexOf('/') < colon) {
            return url;
        }
        String rest = url.substring(colon + 1);
        return rest.startsWith("//") ? rest.substring(2) : rest;
    }
}
