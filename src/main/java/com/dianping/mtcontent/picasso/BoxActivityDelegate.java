/*
 * Binds a FragmentActivity to a PicassoBoxFragment and readies the activity's window and launch
 * URI for it. Callers go through init or attachStatisticsProvider. Each keeps a given fragment or
 * finds one by tag, creating one when none is found, and then runs initActivity. Subclasses supply
 * reportStatistics and onPageStart, which reportPicassoId drives from the URI's query string.
 */
package com.dianping.mtcontent.picasso;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dianping.picassobox.PicassoBoxFragment;
import com.dianping.picassobox.PicassoBoxActivity;
import com.dianping.picassobox.listener.LoadListener;
import com.dianping.picassobox.listener.VcListener;
import com.dianping.picassocontroller.statis.PageStatisListener;
import com.dianping.picassocontroller.vc.PicassoVcListener;

import java.util.HashMap;

public abstract class BoxActivityDelegate {
    /**
     * Tag used to look for an existing box fragment in the activity's fragment manager.
     */
    private final String tag = "BoxActivityDelegate";

    private VcListener fragmentListener;
    private PicassoBoxFragment fragment = null;
    public PageStatisListener statisticsProvider = null;
    private LoadListener statisticsListener = null;
    private PicassoVcListener.Callback callback = null;

    private FragmentActivity activity;

    public BoxActivityDelegate(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing when the activity is null, so the fragment field stays as it was. Otherwise it
     * hands the fragment whichever three listener fields are set at that moment, so setCallback
     * must run before this for the callback to reach the fragment.
     */
    public void attachStatisticsProvider(PageStatisListener statisticsProvider) {
        if (activity != null) {
            this.statisticsProvider = statisticsProvider;
            this.fragment = (PicassoBoxFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            if (this.fragment == null)
                this.fragment = new PicassoBoxFragment();
            this.fragment.setListener(this.fragmentListener);
            this.fragment.setCallback(this.statisticsListener);
            this.fragment.setVcListener(this.callback);
            initActivity();
        }
    }

    /**
     * A non-null fragment is kept as given and only initActivity runs. A null one falls through to
     * attachStatisticsProvider to find or create it.
     */
    public void init(PageStatisListener statisticsProvider, PicassoBoxFragment fragment) {
        this.statisticsProvider = statisticsProvider;
        this.fragment = fragment;
        if (this.fragment == null) {
            attachStatisticsProvider(statisticsProvider);
        } else {
            initActivity();
        }
    }

    public void initActivity() {
        if (activity != null) {
            // Only this activity type supplies a theme resource; other activities keep their
            // current theme.
            if (activity instanceof MTPicassoBoxActivity) {
                activity.setTheme(((MTPicassoBoxActivity) activity).getThemeResId());
            }
            Intent intent = activity.getIntent();
            // A launch without a data URI has nothing to show, so the activity is finished
            // instead.
            if (intent != null && intent.getData() != null) {
                setImmersiveStatusBar();
            } else {
                activity.finish();
            }
        }
    }

    /**
     * Only when the URI has a picassoid query parameter: ...?picassoid=abc sends {"custom":
     * {"url": "abc"}} to reportStatistics. onPageStart is called either way.
     */
    public void reportPicassoId(String id) {
        String picassoID = getQueryParam("picassoid");
        if (null != picassoID) {
            HashMap<String, String> vallabValue = new HashMap<>();
            vallabValue.put("url", picassoID);
            HashMap<String, HashMap<String, String>> vallabKey = new HashMap<>();
            vallabKey.put("custom", vallabValue);
            reportStatistics(vallabKey);
        }
        onPageStart();

    }

    public abstract void reportStatistics(HashMap statisticsJson);

    public abstract void onPageStart();

    public void pause() {

    }

    public void destroy() {

    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before a fragment is held are dropped.
        if (this.fragment != null) {
            this.fragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Returns null when the activity, its intent, the data URI or the parameter itself is absent.
     */
    public String getQueryParam(String key) {
        String value = null;
        if (activity != null && activity.getIntent() != null) {
            Intent intent = activity.getIntent();
            Uri uri = intent.getData();
            if (uri != null) {
                value = uri.getQueryParameter(key);
            }
        }
        return value;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void setImmersiveStatusBar() {
        // Below API 23 the window is not touched. The flags are ORed into the current visibility
        // so flags already set stay set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity != null) {
                int visibility = activity.getWindow().getDecorView().getSystemUiVisibility()
                        | 0x80000000 // 让状态栏颜色生效
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // 设置状态字体颜色为深色
                activity.getWindow().getDecorView().setSystemUiVisibility(visibility);

                activity.getWindow().setStatusBarColor(0x00000000);
            }
        }
    }

    public PicassoBoxFragment getFragment() {
        return fragment;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public void setCallback(PicassoVcListener.Callback callback) {
        this.callback = callback;
    }
}
