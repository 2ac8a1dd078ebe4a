/*
 * Static entry to the statistics SDK. init stores the application context and environment once per
 * Application, registers the downgrading manager and loads the cold-launch quick-report config.
 * For an Application context it also installs lifecycle callbacks. Channels are created on demand
 * by name and cached. The page helpers all go through PageInfoManager, keyed by a page info key,
 * and currentPageKey tracks the page last marked current, which getPageName() and getRequestId()
 * read.
 */
package com.meituan.android.common.statistics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.android.common.statistics.Interface.AbsEnvironment;
import com.meituan.android.common.statistics.Interface.IEnvironment;
import com.meituan.android.common.statistics.channel.Channel;
import com.meituan.android.common.statistics.downgrading.DowngradingManager;
import com.meituan.android.common.statistics.pageinfo.PageInfo;
import com.meituan.android.common.statistics.pageinfo.PageInfoManager;
import com.meituan.android.common.statistics.quickreport.ColdLaunch;
import com.meituan.android.common.statistics.quickreport.HotLaunch;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.common.unionid.UnionIdHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry of the statistics SDK: one {@link Channel} per business name (category). Events are stored
 * in the local cache and reported by {@link StatisticsHandler}.
 */
public class Statistics {
    /**
     * Used whenever a channel name is null or empty.
     */
    public static final String DEFAULT_CHANNEL = "default";

    /**
     * Plain HashMap, guarded by the class lock that getChannel holds.
     */
    private static final Map<String, Channel> channels = new HashMap<>();
    private static volatile boolean initialized;
    private static Context context;
    private static IEnvironment environment;
    /** The page key of the last page view. */
    private static volatile String currentPageKey;

    /** Sets the SDK up: environment, downgrading switch, quick-report config and automatic page events. */
    public static synchronized void init(Context ctx, IEnvironment env) {
        // Falls back to the given context when it has no application context. A null ctx leaves
        // app null.
        Context app = ctx == null || ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
        // once per Application (a new one, as after a restart of the process, sets up again)
        if (app == null || (initialized && app == context)) {
            return;
        }
        context = app;
        // With no environment given, an empty AbsEnvironment is used, whose values are null.
        environment = env != null ? env : new AbsEnvironment() {
        };
        initialized = true;
        DowngradingManager.getInstance(context).register();
        ColdLaunch.getInstance().loadConfig(context, environment);
        // Automatic page view and page disappear events, and hot-launch reloads, only happen when
        // the stored context is an Application.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new AutoPageCallbacks());
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Context getContext() {
        return context;
    }

    public static IEnvironment getEnvironment() {
        return environment;
    }

    public static Channel getChannel() {
        return getChannel(DEFAULT_CHANNEL);
    }

    /**
     * synchronized, so two callers asking for the same new name get the same Channel.
     */
    public static synchronized Channel getChannel(String name) {
        if (TextUtils.isEmpty(name)) {
            name = DEFAULT_CHANNEL;
        }
        Channel channel = channels.get(name);
        if (channel == null) {
            // Channels are never removed, so each distinct name keeps one Channel for the life of
            // the process.
            channel = new Channel(name);
            channels.put(name, channel);
        }
        return channel;
    }

    /** The page name (cid) of the current page. */
    public static String getPageName() {
        return getPageName(currentPageKey);
    }

    public static String getPageName(String pageInfoKey) {
        PageInfo info = PageInfoManager.getInstance().getPageInfo(pageInfoKey);
        return info == null ? null : info.getPageName();
    }

    /** The request id of the current page view. */
    public static String getRequestId() {
        // Returns null when no page is current or the current page's PageInfo was removed when its
        // Activity was destroyed.
        PageInfo info = PageInfoManager.getInstance().getPageInfo(currentPageKey);
        return info == null ? null : info.getRequestId();
    }

    public static String getUnionId() {
        // Returns null before init.
        return context == null ? null : UnionIdHandler.getSingleInstance(context).getUnionIdFromLocal();
    }

    /** Marks the page as the current one (called by page views). */
    public static void setCurrentPage(String pageInfoKey) {
        currentPageKey = pageInfoKey;
    }

    public static String getCurrentPage() {
        return currentPageKey;
    }

    public static void addPageInfo(String pageInfoKey, String pageName) {
        PageInfoManager.getInstance().addPageInfo(pageInfoKey, pageName);
    }

    public static void resetPageName(String pageInfoKey, String pageName) {
        // Sets the page name on the PageInfo that addPageInfo(key, null) returns. The setters
        // below follow the same pattern.
        PageInfoManager.getInstance().addPageInfo(pageInfoKey, null).setPageName(pageName);
    }

    public static void setDefaultChannelName(String pageInfoKey, String channelName) {
        PageInfoManager.getInstance().addPageInfo(pageInfoKey, null).setDefaultChannel(channelName);
    }

    public static void setValLab(String pageInfoKey, Map<String, Object> valLab) {
        if (valLab != null) {
            // The entries are merged into the page's existing map, so earlier keys that are not in
            // valLab remain.
            PageInfoManager.getInstance().addPageInfo(pageInfoKey, null).getValLab().putAll(valLab);
        }
    }

    public static void enablePageIdentify(String pageInfoKey) {
        PageInfoManager.getInstance().addPageInfo(pageInfoKey, null).identify = true;
    }

    public static void disablePageIdentify(String pageInfoKey) {
        PageInfoManager.getInstance().addPageInfo(pageInfoKey, null).identify = false;
    }

    public static void enableAutoPV(String pageInfoKey) {
        PageInfoManager.getInstance().addPageInfo(pageInfoKey, null).autoPV = true;
    }

    public static void disableAutoPV(String pageInfoKey) {
        PageInfoManager.getInstance().addPageInfo(pageInfoKey, null).autoPV = false;
    }

    public static void enableAutoPD(String pageInfoKey) {
        PageInfoManager.getInstance().addPageInfo(pageInfoKey, null).autoPD = true;
    }

    public static void disableAutoPD(String pageInfoKey) {
        PageInfoManager.getInstance().addPageInfo(pageInfoKey, null).autoPD = false;
    }

    /**
     * Same as calling disableAutoPV and then disableAutoPD.
     */
    public static void disableAutoPVPD(String pageInfoKey) {
        disableAutoPV(pageInfoKey);
        disableAutoPD(pageInfoKey);
    }

    /**
     * Writes page view / page disappear for the Activities whose page asked for it, and reloads the
     * quick-report config when the app comes back to the foreground.
     */
    private static class AutoPageCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Count of Activities that have started and not yet stopped.
         */
        private int started;
        /**
         * Set the first time the count drops to zero, and never cleared afterwards.
         */
        private boolean wasInBackground;

        @Override
        public void onActivityResumed(Activity activity) {
            String key = AppUtil.generatePageInfoKey(activity);
            PageInfo info = PageInfoManager.getInstance().getPageInfo(key);
            // A page view is written only when autoPV and identify are both set and the page has a
            // name. It goes to the page's default channel (an empty name maps to "default") with a
            // copy of valLab taken now, so later changes to the page's map do not reach the event.
            if (info != null && info.autoPV && info.identify && !TextUtils.isEmpty(info.getPageName())) {
                getChannel(info.getDefaultChannel()).writePageView(key, info.getPageName(), new HashMap<>(info.getValLab()));
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            String key = AppUtil.generatePageInfoKey(activity);
            PageInfo info = PageInfoManager.getInstance().getPageInfo(key);
            // Same conditions as the page view, with autoPD in place of autoPV.
            if (info != null && info.autoPD && info.identify && !TextUtils.isEmpty(info.getPageName())) {
                getChannel(info.getDefaultChannel()).writePageDisappear(key, info.getPageName(), new HashMap<>(info.getValLab()));
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Reloads the hot-launch config when the first Activity starts after the app has been
            // in the background. The cold start is skipped because wasInBackground is still false
            // then, and since it is never cleared, every later return to the foreground reloads.
            if (started++ == 0 && wasInBackground) {
                HotLaunch.getInstance().loadConfig(context, environment);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Reaching zero means no Activity is started, so the next start counts as a return
            // from the background.
            if (--started == 0) {
                wasInBackground = true;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Drops the PageInfo of a destroyed Activity, so its flags and valLab do not linger.
            PageInfoManager.getInstance().remove(AppUtil.generatePageInfoKey(activity));
        }
    }
}
