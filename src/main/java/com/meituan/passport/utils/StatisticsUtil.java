/*
 * Reports click and view events to the Statistics channel, tagging each with an identifier of the
 * container object. Every method does nothing until Statistics is initialized, so events sent
 * before then are dropped.
 */
package com.meituan.passport.utils;

import android.support.annotation.RestrictTo;

import com.meituan.android.common.statistics.Statistics;

import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class StatisticsUtil {

    /**
     * Same as the four-argument form, but passes null in place of the extra parameters.
     */
    public static void trackClick(Object container, String title, String bid) {
        if (Statistics.isInitialized()) {
            String tag = getTag(container);
            Statistics.getChannel().writeModelClick(tag, title, null, bid);
        }
    }

    public static void trackClick(Object container, String title, String bid, Map<String, Object> params) {
        if (Statistics.isInitialized()) {
            String tag = getTag(container);
            Statistics.getChannel().writeModelClick(tag, title, params, bid);
        }
    }

    /**
     * Same as the four-argument view form, but passes null in place of the extra parameters.
     */
    public static void trackView(Object container, String title, String bid) {
        if (Statistics.isInitialized()) {
            String tag = getTag(container);
            Statistics.getChannel().writeModelView(tag, title, null, bid);
        }
    }


    public static void trackView(Object container, String title, String bid, Map<String, Object> params) {
        if (Statistics.isInitialized()) {
            String tag = getTag(container);
            Statistics.getChannel().writeModelView(tag, title, params, bid);
        }
    }

    // identifies the container instance by class name and hash code
    private static String getTag(Object o) {
        // A container of class LoginFragment with hashCode 12345 gives "LoginFragment12345"; a
        // null container gives an empty tag.
        return o == null ? "" : o.getClass().getSimpleName() + o.hashCode();
    }

}
