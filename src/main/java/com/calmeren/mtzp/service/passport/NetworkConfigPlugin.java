/*
 * Points the passport library's network layer at the app's chosen environment and at the shared
 * call factory registered under the name "okhttp".
 */
package com.calmeren.mtzp.service.passport;

import com.calmeren.mtzp.base.AppConfig;
import com.meituan.android.singleton.RawCallFactoryHolder;
import com.meituan.passport.plugins.NetworkSettingsPlugin;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public class NetworkConfigPlugin extends NetworkSettingsPlugin {
    @Override
    public int getEnvType() {
            // The override field is read on each call, so a later change to it is seen by the next
            // call.
            return  AppConfig.envTypeOverride;
    }


    @Override
    public RawCall.Factory getCallFactory() {
        return RawCallFactoryHolder.getFactory("okhttp");
    }

}
