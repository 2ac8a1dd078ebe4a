/*
 * Starts FMP monitoring from a config in a fixed order: Horn config with context and channel, then
 * FmpManager, then the lifecycle callbacks, then FmpLog. Any exception is swallowed, so the steps
 * after a failing one are skipped silently. The callbacks share the static isPageTracked flag.
 * Created and resumed recompute it through FmpPageFilter and report page start or show, while
 * paused reports exit only when the most recent recompute set it.
 */
package com.meituan.android.fmp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.meituan.android.fmp.horn.FmpHornConfig;
import com.meituan.hotel.android.hplus.fmplog.FmpLog;

public final class FmpInitializer {
    // 当前页面是否开启FMP监控，在onActivityCreated和onActivityResumed中更新
    public static boolean isPageTracked = false;

    private FmpInitializer() {

    }

    public static void startMonitoring(FmpConfig fmpConfig) {
        try {
            // Returns without error when the config or its context is null.
            if (fmpConfig == null || fmpConfig.getContext() == null) return;
            FmpHornConfig.init(fmpConfig.getContext(), fmpConfig.getChannel());

            FmpManager.getInstance().init(fmpConfig);

            registerLifecycleCallbacks(fmpConfig.getContext());

            FmpLog.init(fmpConfig.getContext());
        } catch (Exception ignored) {

        }

    }

    private static void registerLifecycleCallbacks(Context context) {
        if (context == null) return;
        // The debug switch is read once, at registration, from default shared preferences and
        // defaults to false.
        FmpMonitor.debugEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_fmp_debug", false);
        // The cast needs an Application; any other Context throws, startMonitoring's catch
        // swallows it, and FmpLog is never initialized.
        Application application = (Application) context;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                isPageTracked = FmpPageFilter.isFmpEnabled(activity);
                if (isPageTracked) {
                    FmpMonitor.getInstance().onPageStart(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                isPageTracked = FmpPageFilter.isFmpEnabled(activity);
                if (isPageTracked) {
                    FmpMonitor.getInstance().onPageShow(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // The flag is not recomputed here; it comes from the last onActivityCreated or
                // onActivityResumed.
                if (isPageTracked) {
                    FmpMonitor.getInstance().onPageExit(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
