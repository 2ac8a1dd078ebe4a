package com.calmeren.mtzp.init;

import com.calmeren.mtzp.service.passport.AvatarLoadPlugin;
import com.calmeren.mtzp.service.passport.FingerprintPlugin;
import com.calmeren.mtzp.service.passport.LocationPlugin;
import com.calmeren.mtzp.service.passport.NetworkConfigPlugin;
import com.calmeren.mtzp.service.passport.OAuthConfigPlugin;
import com.example.carrier.CarrierLoginPlugin;
import com.meituan.android.singleton.ContextHolder;
import com.meituan.passport.PassportUIConfig;
import com.meituan.passport.plugins.PassportPlugins;

/**
 * Sets passport up for this app: the app's plugins (avatar loading, device fingerprint, location,
 * third-party login config, server environment, carrier one-tap login) and the login screen's look.
 */
public class PassportInitializer {

    public static void initPassportUi() {
        if (ContextHolder.getContext() == null) {
            ContextHolder.setContext(ZPApplication.getAppContext());
        }
        PassportPlugins plugins = PassportPlugins.getInstance();
        plugins.setImageDownloadHook(new AvatarLoadPlugin());
        plugins.setFingerprintPlugin(new FingerprintPlugin());
        plugins.setLocationPlugin(new LocationPlugin());
        plugins.setOAuthPlugin(new OAuthConfigPlugin());
        plugins.setNetworkConfigPlugin(new NetworkConfigPlugin());
        plugins.setOperatorLoginPlugin(new CarrierLoginPlugin(ZPApplication.getAppContext()));
        PassportUIConfig.newBuilder()
                .setAppName(ZPApplication.getAppContext().getString(com.calmeren.mtzp.R.string.app_name))
                .setShowBackButton(true);
    }
}
