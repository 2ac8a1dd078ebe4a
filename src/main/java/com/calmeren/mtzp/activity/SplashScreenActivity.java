/*
 * Shows the splash layout, asks for location, phone-state and storage permissions, and starts a
 * location request. If phone state and storage are both granted, navigateNext waits splashDelay ms
 * and opens either MidwayActivity or the guide deep link. Otherwise it shows a toast and finishes
 * after a delay. A launch that only brings an existing task to the front closes at once.
 */
package com.calmeren.mtzp.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dianping.util.ImmersiveUtils;
import com.dianping.util.PermissionUtil;
import com.dianping.utils.PreferencesUtils;
import com.calmeren.mtzp.R;
import com.calmeren.mtzp.base.BaseActivity;
import com.calmeren.mtzp.init.ZPApplication;
import com.calmeren.mtzp.service.location.LocationCache;
import com.calmeren.mtzp.utils.ThreadUtils;
import com.calmeren.mtzp.utils.ToastUtils;

public class SplashScreenActivity extends BaseActivity {
    /**
     * Used both as the Handler wait in navigateNext and as the delay argument before finishing
     * when permissions are denied; it is public static, so code outside this class can change it.
     */
    public static int splashDelay = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ImmersiveUtils.setImmersive(getApplicationContext(), getWindow());
        super.onCreate(savedInstanceState);

        // FLAG_ACTIVITY_BROUGHT_TO_FRONT means the system reused an existing task, so the splash
        // flow is skipped and this instance closes.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            setContentView(R.layout.activity_splash);

            // The rationale array matches the permission array index by index, so the location
            // rationale appears twice, once for coarse and once for fine; request code 1001 is
            // passed back to the callback.
            PermissionUtil.getInstance().requestPermissions(this, 1001, new String[]{
                            (Manifest.permission.ACCESS_COARSE_LOCATION),
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            (Manifest.permission.READ_PHONE_STATE),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new String[]{
                            ZPApplication.getAppContext().getString(R.string.rationale_location),
                            ZPApplication.getAppContext().getString(R.string.rationale_location),
                            ZPApplication.getAppContext().getString(R.string.rationale_phone_state),
                            ZPApplication.getAppContext().getString(R.string.rationale_external_storage),
                    },
                    new PermissionUtil.PermissionCallback() {
                        @Override
                        public void onPermissionCheckCallback(final int requestCode, final String[] permissions, final int[] grantResults) {
                            // Only indexes 2 and 3 (phone state and external storage) decide
                            // startup, so a denied location permission still lets navigateNext
                            // run.
                            if (grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                                navigateNext();
                            } else {
                                ToastUtils.showToast(SplashScreenActivity.this, "权限不足无法启动");
                                ThreadUtils.postDelayed(0, new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, splashDelay);
                            }
                        }
                    });

            // Runs on every launch that was not brought to front, whatever the permission result
            // turns out to be.
            LocationCache.getInstance().requestLocation();

        }
    }

    private void navigateNext() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The guide deep link opens until the stored flag equals VALUE_MZTP_GUIDE_SHOWED,
                // and the default FALSE covers a first launch; both branches finish this activity.
                if (PreferencesUtils.getString(SplashScreenActivity.this, "MTZP_GUIDE", "KEY_MTZP_GUIDE_IS_SHOW", "FALSE").equals("VALUE_MZTP_GUIDE_SHOWED")) {
                    startActivity(new Intent(SplashScreenActivity.this, MidwayActivity.class));
                    finish();
                } else {
                    openGuide();
                }
            }
        }, splashDelay);
    }

    private void openGuide() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("jobapp://jobs.shop.example/guide"));
        startActivity(intent);
        finish();
    }
}
