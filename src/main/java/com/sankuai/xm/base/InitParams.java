package com.sankuai.xm.base;

import android.content.Context;

import com.sankuai.xm.network.setting.NetworkSetting;

/**
 * What an SDK module gets at init: the context, the server environment and the mode (the app's
 * user/channel id the monitor reports under).
 */
public class InitParams {
    public Context context;
    public NetworkSetting networkSetting = NetworkSetting.ENV_RELEASE;
    public long mode;
}
