/*
 * Installs each hook from the provider into the static target slots of seven wrappers in one step.
 */
package com.sankuai.xm.extendwrapper;

import com.sankuai.xm.extend.ExtendProvider;

/**
 * @hide
 */
public class WrapperRegistry {
    public static void initTargets(ExtendProvider extendProvider) {
        // A null provider leaves every existing target as it was. A provider that returns null for
        // one hook clears that wrapper's target, which sends its calls back to the no-target
        // fallback.
        if (extendProvider != null) {
            LogWrapper.target = extendProvider.getLogger();
            ConfigFileWrapper.target = extendProvider.getConfigFile();
            DataReporterWrapper.target = extendProvider.getDataReporter();
            HttpSchedulerWrapper.target = extendProvider.getHttpScheduler();
            MatrixConfigWrapper.target = extendProvider.getMatrixConfig();
            PlatformHelperWrapper.sTarget = extendProvider.getPlatformHelper();
            ThreadPoolWrapper.sTarget = extendProvider.getThreadPool();
        }
    }
}
