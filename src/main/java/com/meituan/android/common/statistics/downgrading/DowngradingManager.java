/*
 * Process-wide singleton that sets up the Horn configuration client with the application context
 * on first use. register subscribes a callback under a fixed configuration key and, when a unionid
 * channel exists, writes a system-check event through it. The callback ignores results, and
 * isHttpSwitchOn returns true without consulting the bean.
 */
package com.meituan.android.common.statistics.downgrading;

import android.content.Context;

import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.horn.HornManager;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.channel.Channel;

public class DowngradingManager {
    private volatile static DowngradingManager instance;
    private DowngradingStaticBean staticBean;

    private DowngradingManager(Context context) {
        HornManager.init(context);
        staticBean = new DowngradingStaticBean();
    }

    public static DowngradingManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DowngradingManager.class) {
                if (instance == null) {
                    // Stores the application context so the singleton holds no activity or other
                    // short-lived context.
                    instance = new DowngradingManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void register() {
        HornManager.register("config_test_1", staticCallback);

        Channel unionidChannel = Statistics.getChannel("unionid");
        if (unionidChannel != null) {
            unionidChannel.writeSystemCheck(null, "b_le1o7z7s", null, "c_zlenc1bg");
        }
    }

    HornCallback staticCallback = new HornCallback() {
        @Override
        public void onChanged(boolean success, String result) {
        }
    };


    public boolean isHttpSwitchOn() {
        return true;
    }


}
