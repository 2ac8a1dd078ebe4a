/*
 * Starts a hot-start load of the quick-report config, sharing the isLoadingConfig guard with the
 * cold-start path. On the StatisticsHandler config task it skips the server when no new request is
 * due and a saved "quick" file exists. Otherwise it calls updateConfig, whose listener clears the
 * flag. It does not read the file into memory, so it relies on memory state left by earlier loads.
 */
package com.meituan.android.common.statistics.quickreport;

import android.content.Context;

import com.meituan.android.common.statistics.Interface.IEnvironment;
import com.meituan.android.common.statistics.StatisticsHandler;
import com.meituan.android.common.statistics.utils.FileUtil;

public class HotLaunch {
    private HotLaunch() {
    }

    private static class InnerClass {

        private static final HotLaunch INSTANCE = new HotLaunch();
    }

    public final static HotLaunch getInstance() {
        return InnerClass.INSTANCE;
    }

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
                // The flag must be cleared here because this early return never reaches
                // updateConfig, so no listener would reset it and later loads would all be
                // dropped.
                if (!QuickReportConfigManager.getInstance().shouldRequestServer(context) && FileUtil.hasFile(context, "quick")) {
                    QuickReportConfigManager.isLoadingConfig = false;
                    return;
                }
                QuickReportConfigManager.getInstance().updateConfig(context, env, updateConfigListener);
            }
        });
    }
}
