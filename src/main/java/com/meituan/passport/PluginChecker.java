/*
 * Returns false when no feature plugin is set; otherwise returns the plugin's own isAvailable
 * answer.
 */
package com.meituan.passport;

import com.meituan.passport.plugins.FeaturePlugin;
import com.meituan.passport.plugins.PassportPlugins;

public class PluginChecker {
    public static boolean isPluginAvailable() {
        FeaturePlugin pluginMy = PassportPlugins.getInstance().getFeaturePlugin();
        return pluginMy != null ? pluginMy.isAvailable() : false;
    }
}
