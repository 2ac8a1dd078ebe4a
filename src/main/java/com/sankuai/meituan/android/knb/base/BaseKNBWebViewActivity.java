/*
 * Hosts a web container in an Activity by getting a KNBWebCompat from a factory and forwarding the
 * lifecycle, result, permission and back-press callbacks to it. onCreate fixes the order: it hides
 * the action bar, creates the compat, passes it the merged launch arguments, builds its view, lets
 * a subclass wrap that view, sets the content, then signals activity-created and registers the
 * page URL with KNBRouterManager. onDestroy removes the activity from that manager again.
 * Subclasses customize through the onWebCompat* hooks, while the factory step itself is final.
 */
package com.sankuai.meituan.android.knb.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.sankuai.meituan.android.knb.KNBRouterManager;
import com.sankuai.meituan.android.knb.KNBWebCompactFactory;
import com.sankuai.meituan.android.knb.KNBWebCompat;
import com.sankuai.meituan.android.knb.util.UriUtil;

/**
 * 便于接入KNB的基类。
 * 增加 KNBWebCompat mKnbWebCompat
 */
public class BaseKNBWebViewActivity extends AppCompatActivity {

    /**
     * Null until onWebCompatCreate runs inside onCreate; every forwarded callback dereferences it,
     * so it must be assigned before any of them runs.
     */
    protected KNBWebCompat mKnbWebCompat = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏ActionBar，这样自己的页面也可以伸展开来铺满整个屏幕
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Must come first, because each of the following calls uses mKnbWebCompat, which is only
        // assigned here.
        onWebCompatCreate();
        // The compat receives one bundle that holds both the intent extras and the query
        // parameters of the intent's data URI (see handleIntent).
        mKnbWebCompat.onCreate(BaseKNBWebViewActivity.this, handleIntent());
        onWebCompatCreated();

        // The parent is null, so the view is not attached yet; it becomes the content view just
        // below.
        View rootView = mKnbWebCompat.onCreateView(getLayoutInflater(), null);
        View outerView = onWebCompatViewCreated(rootView);
        // A subclass hook returning null falls back to the compat's own view rather than leaving
        // the page empty.
        if (outerView != null) {
            setContentView(outerView);
        } else {
            setContentView(rootView);
        }

        // Runs after setContentView so the compat sees its view already placed in the window.
        mKnbWebCompat.onActivityCreated(savedInstanceState);
        onWebCompatActivityCreated();
    }

    /**
     * Final, so subclasses cannot change which compat the factory returns; it always asks the
     * factory for type 0.
     */
    protected final void onWebCompatCreate() {
        mKnbWebCompat = KNBWebCompactFactory.getKNBCompact(0, this);
    }

    protected void onWebCompatCreated() {
        // 可以在这个方法中定制自己需要的WebviewClient或者WebViewChromeClient
    }

    protected View onWebCompatViewCreated(View webView) {
        // 客户可以选择覆盖这个方法把WebView增加到自己的布局中，返回的View将作为页面的根布局来显示
        // 默认返回webView；返回null时根布局也会用webView
        return webView;
    }

    protected void onWebCompatActivityCreated() {
        // Registers the URL currently held by the web handler; it is paired with popActivity in
        // onDestroy.
        KNBRouterManager.getInstance().pushActivity(mKnbWebCompat.getWebHandler().getUrl(), this);
    }

    @Override
    public void onStart() {
        super.onStart();

        mKnbWebCompat.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        mKnbWebCompat.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mKnbWebCompat.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        mKnbWebCompat.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mKnbWebCompat.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mKnbWebCompat.onDestroy();
        KNBRouterManager.getInstance().popActivity(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        mKnbWebCompat.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mKnbWebCompat.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so whether the page goes back in web history or finishes is left to
        // the compat.
        mKnbWebCompat.onBackPressed();
    }

    protected Bundle handleIntent() {
        // 合并Intent的extras和data中的query参数
        final Bundle bundle = new Bundle();

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Any exception while copying the extras is ignored, so the page still opens with
            // whatever the URI contributes.
            try {
                bundle.putAll(extras);
            } catch (Exception e) {
                // just in case
            }
        }

        final Uri uri = getIntent().getData();

        if (uri != null) {
            UriUtil.fillQueryParameterInBundle(uri, bundle);
        }

        return bundle;
    }
}
