/*
 * Offers static entry points for Picasso page and event tracking. Page start and end calls, and
 * global setup, go to the statistics adapter singleton. Exposure registration, unregistration and
 * rescans go to the exposure manager. trackView builds a new event model for each call and passes
 * it to PicassoEventTracker.
 */
package com.dianping.ditingpicasso;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.dianping.diting.PageParams;
import com.dianping.diting.StatisticsAdapterImpl;
import com.dianping.ditingcore.expose.ExposeManager;

public class PicassoTracker {

    private PicassoTracker() {
    }

    public static void initialize(@NonNull Context context, PageParams pageParams) {
        StatisticsAdapterImpl.getInstance().setGlobalParams(context, pageParams);
    }

    public static void setEnabled(@NonNull Context context, boolean enabled) {
        StatisticsAdapterImpl.getInstance().enablePageTrack(context, enabled);
    }

    //Use when page logic start,like onCreate
    public static void pageStart(@NonNull Object pageInfoKey, @NonNull String code,
                                 PageParams pageParams) {
        // Call when the page logic starts, such as in onCreate, so that onPageDisappear has a
        // matching start.
        StatisticsAdapterImpl.getInstance().onPageAppear(pageInfoKey, code, pageParams);
    }

    //Use when page logic end,like onDestroy
    public static void pageEnd(@NonNull Object pageInfoKey, String code, PageParams pageParams) {
        StatisticsAdapterImpl.getInstance().onPageDisappear(pageInfoKey, code, pageParams);
    }

    public static void registerExpose(@NonNull Activity activity) {
        ExposeManager.getInstance().startExpose(activity);
    }

    public static void unregisterExpose(@NonNull Activity activity) {
        ExposeManager.getInstance().stopExpose(activity);
    }

    public static void scanExpose(@NonNull Activity activity) {
        // Resets exposure tracking for the activity, so a later scan can find views again.
        ExposeManager.getInstance().resetActivity(activity);
    }

    /**
     * Type 2 records a click and type 1 an exposure; any other value throws
     * IllegalArgumentException. Each call builds a new PicassoEventModel, which also replaces the
     * shared feedback sender. That needs local parameters set by a PicassoStatisAdapter
     * beforehand.
     */
    public static void trackView(@NonNull View v, @NonNull String code, PageParams pageParams,
                                 int index, Object pageInfoKey, int type, AdLabInfo adLabInfo) {
        Application app = (Application) v.getContext().getApplicationContext();
        PicassoEventTracker.getInstance().track(v, code, pageParams, index, pageInfoKey, type, new PicassoEventModel(app), adLabInfo, null);
    }
}
