package com.dianping.mtcontent.picasso;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.dianping.diting.d;
import com.dianping.ditingpicasso.f;
import com.dianping.mtcontent.R;
import com.dianping.picassobox.PicassoBoxFragment;
import com.dianping.picassobox.c;
import com.dianping.picassocontroller.vc.h;
import com.meituan.android.singleton.LocationHolder;
import com.meituan.passport.UserCenter;

import org.jetbrains.annotations.Nullable;

public class MTPicassoBoxActivity extends c implements h.c {
    protected PicassoBoxStatisticsDelegate boxDelegate;
    protected f statisticsProvider;
    private boolean needCity = true;
    private boolean interceptBackPress = false;
    d userInfo =new d();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // needcity is read before super.onCreate so the value is known before the base class runs.
        // A query parameter in the data URI takes precedence over an intent extra with the same
        // name.
        needCity = getBooleanFromIntent("needcity", true);
        com.dianping.ditingpicasso.c.a(this, false);
        super.onCreate(savedInstanceState);
        com.dianping.ditingpicasso.c.a(this, userInfo);
        boxDelegate = new PicassoBoxStatisticsDelegate(this);
        boxDelegate.getUserInfo().a(userInfo);
        boxDelegate.setCallback(this);
        boxDelegate.setAutoLoad(false);
        // d_() creates statisticsProvider lazily. This cast gets the same instance that
        // initFromIntent receives, and later d_() and c() calls return it too.
        if (statisticsProvider == null) {
            statisticsProvider = (f) d_();
        }
        boxDelegate.initFromIntent(getIntent(), statisticsProvider, f());
    }

    @Override
    protected void onResume() {
        boxDelegate.reportPicassoId("picassobox");
        // The diting call on this activity runs 500 ms later. Nothing cancels the posted Runnable,
        // so it still runs if the activity pauses first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                com.dianping.diting.a.a(MTPicassoBoxActivity.this);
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
    public void a(boolean present) {
    }

    @Nullable
    @Override
    public com.dianping.picassocontroller.statis.a d_() {
        if (statisticsProvider == null) {
            statisticsProvider = new f(LocationHolder.getLocator().getLocation(), String.valueOf(UserCenter.a(this).e()));
        }
        return statisticsProvider;
    }

    @Override
    public com.dianping.picassocontroller.statis.a c() {
        return d_();
    }

    @Override
    public void a(String json) {
        boxDelegate.loadStatisticsModel(json);
    }

    @Override
    public void e_() {

    }

    /**
     * When the box fragment's f() returns true, the press is consumed and the base class never
     * sees it. A null result is treated as false.
     */
    @Override
    public void onBackPressed() {
        if (boxDelegate != null) {
            PicassoBoxFragment picassoBoxFragment = f();
            if (picassoBoxFragment != null) {
                Boolean isReady = picassoBoxFragment.f();
                if (isReady != null && isReady) {
                    return;
                }
            }
        }
        if(!interceptBackPress){
            super.onBackPressed();
        }
    }

    public Integer getThemeResId() {
        return R.style.PicassoBoxTheme;
    }

    @Override
    public PicassoBoxFragment e() {
        return boxDelegate != null ? boxDelegate.getFragment() : null;
    }


    /**
     * A non-empty query parameter is parsed with Boolean.parseBoolean, so any text other than
     * "true" in any case gives false; "?needcity=yes" gives false. Otherwise the boolean extra is
     * used. If either lookup throws, defaultValue is returned.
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
