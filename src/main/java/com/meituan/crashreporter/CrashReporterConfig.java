/*
 * Base settings the crash reporter reads. Subclasses must supply the app key and app id and may
 * override the rest. By default every feature switch is on except debug mode, the report limit is
 * 200, the retry count is 0, the cache count is 20, identity fields are empty strings and the
 * minimum free space is -1. getAppName reads APP_NAME from the app's manifest meta-data through
 * the CrashReporter singleton's context.
 */
package com.meituan.crashreporter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.meituan.crashreporter.crash.CrashFilter;

public abstract class CrashReporterConfig {

    public abstract String getAppKey();

    public abstract String getAppId();

    public boolean isReportEnabled() {
        return true;
    }

    public boolean isLogEnabled() {
        return true;
    }

    public boolean isAnrEnabled() {
        return true;
    }

    public boolean isNativeEnabled() {
        return true;
    }

    public boolean isCrashEnabled() {
        return true;
    }

    public boolean isSyncEnabled() {
        return true;
    }

    public boolean isDebugMode() {
        return false;
    }

    public int getReportLimit() {
        return 200;
    }

    public int getRetryCount() {
        return 0;
    }

    public int getMaxCacheCount() {
        return 20;
    }

    public String getChannel() {
        return "";
    }

    public String getAppVersion() {
        return "";
    }

    public String getDeviceId() {
        return "";
    }

    public String getUserName() {
        return "";
    }

    public String getToken() {
        return "";
    }

    public String getAppName() {
        Context context = CrashReporter.getInstance().getContext();
        // Before CrashReporter.init has set a context, the name is empty.
        if (context == null) {
            return "";
        }
        try {
          ApplicationInfo packageInfo =
              context
                  .getPackageManager()
                  .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
          // Missing meta-data throws here and yields "", while a missing APP_NAME key makes
          // Bundle.getString return null.
          return packageInfo.metaData.getString("APP_NAME");
        } catch (Throwable e) {
          return "";
        }
    }

    public long getMinFreeSpace() {
        return -1;
    }

    public String getExtraInfo() {
        return "";
    }

    public CrashFilter getFilter() {
        // A new filter is built on each call, and it accepts every log string.
        return new CrashFilter() {
            @Override
            public boolean accept(String logString, boolean useLx) {
                return true;
            }
        };
    }

}
