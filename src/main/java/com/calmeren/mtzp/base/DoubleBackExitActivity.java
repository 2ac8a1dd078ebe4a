package com.calmeren.mtzp.base;

import android.os.SystemClock;

import com.calmeren.mtzp.utils.ToastUtils;

/** A screen that leaves only when back is pressed twice within two seconds. */
public class DoubleBackExitActivity extends BaseActivity {
    private static final long EXIT_INTERVAL = 2000;

    private long lastBackPressed = -EXIT_INTERVAL;

    @Override
    public void onBackPressed() {
        long now = SystemClock.uptimeMillis();
        if (now - lastBackPressed < EXIT_INTERVAL) {
            super.onBackPressed();
        } else {
            lastBackPressed = now;
            ToastUtils.showToast(this, "再按一次退出程序");
        }
    }
}
