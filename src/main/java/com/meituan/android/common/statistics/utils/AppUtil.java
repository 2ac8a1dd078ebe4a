/*
 * Reads app identity from Android: a key for a page object, the app's display name and its version
 * name. The name and version lookups return fallbacks instead of throwing.
 */
package com.meituan.android.common.statistics.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewParent;

public class AppUtil {

    /**
     * The key the SDK files a page under: the page's Activity (found through a View, ViewParent or
     * ContextWrapper) as "class@hash"; a String is its own key.
     */
    public static String generatePageInfoKey(Object page) {
        if (page == null) {
            return null;
        }
        if (page instanceof String) {
            return (String) page;
        }
        // A ViewParent that is not a View is replaced by its own parent, so the View step below
        // can reach a Context.
        if (page instanceof ViewParent && !(page instanceof View)) {
            page = ((ViewParent) page).getParent();
        }
        if (page instanceof View) {
            page = ((View) page).getContext();
        }
        // Unwraps context wrappers until it reaches an Activity, or a wrapper whose base is not
        // itself a wrapper. For example, a ContextThemeWrapper around an Activity yields the
        // Activity.
        while (page instanceof ContextWrapper && !(page instanceof android.app.Activity)
                && ((ContextWrapper) page).getBaseContext() instanceof ContextWrapper) {
            page = ((ContextWrapper) page).getBaseContext();
        }
        // identityHashCode tells apart two instances of the same Activity class, so each open page
        // gets its own key.
        return page.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(page));
    }

    public static String getApplicationName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            CharSequence label = context.getPackageManager().getApplicationLabel(info);
            // Falls back to the package name when no label is set or the lookup throws.
            return label == null ? context.getPackageName() : label.toString();
        } catch (Exception e) {
            return context.getPackageName();
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
