/*
 * Hosts a Picasso box page whose setup, statistics and lifecycle go through a
 * PicassoBoxStatisticsDelegate created in onCreate. The activity is also that delegate's callback.
 * It lazily builds a single PicassoStatisAdapter and returns that same instance from
 * createStatistics and getStatistics, while onEvent passes JSON on to the delegate. Resume, pause,
 * destroy and activity results are forwarded to the delegate, and each resume also schedules a
 * delayed exposure report.
 */
package com.dianping.mtcontent.picasso;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.dianping.diting.Diting;
import com.dianping.diting.PageParams;
import com.dianping.ditingpicasso.PicassoStatisAdapter;
import com.dianping.ditingpicasso.PicassoTracker;
import com.dianping.mtcontent.R;
import com.dianping.picassobox.PicassoBoxFragment;
import com.dianping.picassobox.PicassoBoxActivity;
import com.dianping.picassocontroller.statis.PageStatisListener;
import com.dianping.picassocontroller.vc.PicassoVcListener;
import com.meituan.android.singleton.LocationHolder;
import com.meituan.passport.UserCenter;

import org.jetbrains.annotations.Nullable;

public class MTPicassoBoxActivity extends PicassoBoxActivity implements PicassoVcListener.Callback {
    protected PicassoBoxStatisticsDelegate boxDelegate;
    protected PicassoStatisAdapter statisticsProvider;
    private boolean needCity = true;
    private boolean interceptBackPress = false;
    PageParams userInfo =new PageParams();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, from the launch URI first and then the intent extras, with
        // true as the default.
        needCity = getBooleanFromIntent("needcity", true);
        // Tracking stays off while the base onCreate runs. The tracker is set up with userInfo
        // only afterwards, and the delegate then merges that same userInfo into its own.
        PicassoTracker.setEnabled(this, false);
        super.onCreate(savedInstanceState);
        PicassoTracker.initialize(this, userInfo);
        boxDelegate = new PicassoBoxStatisticsDelegate(this);
        boxDelegate.getUserInfo().merge(userInfo);
        boxDelegate.setCallback(this);
        // The delegate is fully configured before initFromIntent, which receives the shared
        // statistics adapter and the current fragment.
        boxDelegate.setAutoLoad(false);
        // createStatistics() creates statisticsProvider lazily. This cast gets the same instance
        // that initFromIntent receives, and later createStatistics() and getStatistics() calls
        // return it too.
        if (statisticsProvider == null) {
            statisticsProvider = (PicassoStatisAdapter) createStatistics();
        }
        boxDelegate.initFromIntent(getIntent(), statisticsProvider, getFragment2());
    }

    @Override
    protected void onResume() {
        boxDelegate.reportPicassoId("picassobox");
        // The Handler uses the looper of the thread running onResume. Exposure is reported 500 ms
        // later, and every resume posts another report.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Diting.exposeActivity(MTPicassoBoxActivity.this);
            }
        }, 500);
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        boxDelegate.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        boxDelegate.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        boxDelegate.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPresentChanged(boolean present) {
    }

    @Nullable
    @Override
    public PageStatisListener createStatistics() {
        if (statisticsProvider == null) {
            // Built only once, so location and user id are fixed at first use. The numeric user id
            // becomes a string through String.valueOf.
            statisticsProvider = new PicassoStatisAdapter(LocationHolder.getLocator().getLocation(), String.valueOf(UserCenter.getInstance(this).getUserId()));
        }
        return statisticsProvider;
    }

    @Override
    public PageStatisListener getStatistics() {
        return createStatistics();
    }

    @Override
    public void onEvent(String json) {
        boxDelegate.loadStatisticsModel(json);
    }

    @Override
    public void onReady() {

    }

    /**
     * When the box fragment's isReady() returns true, the press is consumed and the base class never
     * sees it. A null result is treated as false.
     */
    @Override
    public void onBackPressed() {
        if (boxDelegate != null) {
            PicassoBoxFragment picassoBoxFragment = getFragment2();
            if (picassoBoxFragment != null) {
                Boolean isReady = picassoBoxFragment.isReady();
                if (isReady != null && isReady) {
                    return;
                }
            }
        }
        if(!interceptBackPress){
            super.onBackPressed();
        }
    }

    public int getThemeResId() {
        return R.style.PicassoBoxTheme;
    }

    @Override
    public PicassoBoxFragment getFragment() {
        // Returns null until onCreate has created the delegate.
        return boxDelegate != null ? boxDelegate.getFragment() : null;
    }


    /**
     * A non-empty URI query value takes precedence and is parsed with Boolean.parseBoolean, so
     * only "true" in any case gives true: needcity=0 gives false. If there is no usable query
     * value, the intent extra is used. With a null intent both steps throw, the exceptions are
     * printed, and defaultValue is returned.
     */
    public boolean getBooleanFromIntent(String param, boolean defaultValue) {
        boolean result = defaultValue;
        Intent intent = getIntent();
        try {
            Uri uri = intent.getData();
            if (null != uri) {
                String stringValue = uri.getQueryParameter(param);
                if (!TextUtils.isEmpty(stringValue)) {
                    return Boolean.parseBoolean(stringValue);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            return intent.getBooleanExtra(param, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
