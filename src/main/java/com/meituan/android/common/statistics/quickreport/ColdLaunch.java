/*
 * Starts a cold-start load of the quick-report config. It sets the shared isLoadingConfig flag to
 * block overlapping loads. It then reads the saved config into memory on the StatisticsHandler
 * config task and asks the server for updates. The listener clears the flag once updateConfig
 * finishes.
 */
package com.meituan.android.common.statistics.quickreport;

import android.content.Context;

import com.meituan.android.common.statistics.Interface.IEnvironment;
import com.meituan.android.common.statistics.StatisticsHandler;

public class ColdLaunch {
    private ColdLaunch() {
    }

    private static class InnerClass {

        private static final ColdLaunch INSTANCE = new ColdLaunch();
    }

    public final static ColdLaunch getInstance() {
        return InnerClass.INSTANCE;
    }

    /**
     * Nothing else in this class resets the flag, so loadConfig stays blocked until updateConfig
     * calls back.
     */
    private QuickReportConfigManager.UpdateConfigListener updateConfigListener = new QuickReportConfigManager.UpdateConfigListener() {
        @Override
        public void onUpdateFinished() {
            QuickReportConfigManager.isLoadingConfig = false;
        }
    };

    public void loadConfig(final Context context, final IEnvironment env) {
        if (QuickReportConfigManager.isLoadingConfig) {
            return;
        }
        QuickReportConfigManager.isLoadingConfig = true;

        StatisticsHandler.getInstance().getConfig(new Runnable() {
            @Override
            public void run() {
                // Loading the saved file first lets shouldUpdate compare the server version
                // against the stored config instead of finding memory empty and always
                // downloading.
                QuickReportConfigManager.getInstance().readConfigToMemory(context);
                QuickReportConfigManager.getInstance().updateConfig(context, env, updateConfigListener);
            }
        });
    }
}
