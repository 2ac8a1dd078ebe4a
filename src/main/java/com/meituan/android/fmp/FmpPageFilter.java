/*
 * Decides whether FMP is measured for an activity and whether cold start values may be reported,
 * using debug switches, remote config and a blacklist of regular expressions matched against
 * activity class names.
 */
package com.meituan.android.fmp;

import android.app.Activity;
import android.text.TextUtils;

import com.meituan.android.fmp.horn.FmpHornConfig;
import com.meituan.hotel.android.hplus.diagnoseTool.picasso.PicassoDiagnoser;
import com.meituan.hotel.android.hplus.fmplog.FmpLog;
import com.sankuai.common.utils.CollectionUtils;

import java.util.List;
import java.util.regex.Pattern;

public final class FmpPageFilter {
    private FmpPageFilter() {
    }

    /**
     * && binds tighter than ||, so any debug, log or diagnoser switch turns measuring on
     * regardless of the blacklist; the blacklist is checked only with the SDK switch, and any
     * exception gives false.
     */
    public static boolean isFmpEnabled(final Activity activity) {
        boolean fmpIsEnable;
        try {
            fmpIsEnable = FmpMonitor.debugEnabled || FmpLog.isEnabled()
                    || PicassoDiagnoser.isEnabled() ||
                    FmpHornConfig.isSdkEnabled()
                            &&
                            !isBlackList(activity, FmpHornConfig.getPageBlacklist());
        } catch (Exception e) {
            fmpIsEnable = false;
        }
        return fmpIsEnable;
    }

    public static boolean isFmpAllowed() {
        return FmpHornConfig.isSdkEnabled() && FmpHornConfig.isColdStartEnabled();
    }

    /**
     * Pattern.matches must match the full class name, so ".*Splash.*" matches
     * "com.x.SplashActivity" but "Splash" does not; after the first match, the remaining patterns
     * are skipped.
     */
    private static boolean isBlackList(final Activity activity, final List<String> blackList) {
        String name = activity.getClass().getName();
        if (CollectionUtils.isEmpty(blackList)) {
            return false;
        }
        boolean isBlack = false;
        for (String regex : blackList) {
            isBlack = isBlack || matchesPattern(regex, name);
        }
        return isBlack;
    }

    /**
     * An empty or invalid regex counts as no match, so one bad entry does not block the rest of
     * the blacklist.
     */
    private static boolean matchesPattern(final String regex, final String input) {
        if (TextUtils.isEmpty(regex)) {
            return false;
        }
        boolean match = false;
        try {
            match = Pattern.matches(regex, input);
        } catch (Exception e) {
        }
        return match;
    }
}
