/*
 * Shows a whitelisted web page taken from a JSON payload in the launching Intent, or hands it off
 * elsewhere. A payload of type 'chat' is forwarded to the gotoknb deep link; any other type loads
 * in a WebView created here. The WebViewClient intercepts navigation and treats links by kind. One
 * http prefix reloads the start URL, one exact address closes the screen, and the app scheme
 * becomes a merchant link. Any other scheme is treated as a map link. extractType runs before any
 * interception and fills intentJson, which openMapApp later reads. externalOpened records that a
 * link was handled outside normal loading and is cleared in onResume.
 */
package com.calmeren.mtzp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calmeren.mtzp.R;
import com.calmeren.mtzp.utils.DeviceInfo;
import com.calmeren.mtzp.utils.ToastUtils;
import com.calmeren.mtzp.utils.WindowUtils;
import com.meituan.passport.NoActionBarActivity;
import com.sankuai.meituan.android.knb.KNBWebManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends NoActionBarActivity {
    private WebView webView;
    TextView titleView;
    /**
     * Payload parsed by extractType and read by openMapApp for addr, latitude and longitude. It
     * stays null when extractType could not parse it, and openMapApp then ends in its catch block.
     */
    private JSONObject intentJson;
    /**
     * Returned by shouldOverrideUrlLoading, where true stops the WebView from loading the link
     * itself. Once set, it stays true for later links until onResume clears it.
     */
    boolean externalOpened = false;
    /**
     * Empty by default, so both extract methods fall back to the extras when the data URI has no
     * IntentData.
     */
    private String IntentData = "";
    /**
     * Last path segment of the start URL, used as the id in the rebuilt app-scheme link.
     */
    private String lastSegment = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        WindowUtils.applyWindowStyle(this);
        WindowUtils.setStatusBarColor(this, R.color.guide_background);
        parseIntentData();

        Toolbar toolbarView = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbarView);

        titleView = (TextView) toolbarView.findViewById(R.id.title_text);
        TextView backButton = (TextView) toolbarView.findViewById(R.id.close_button);
        View backButtonLayout = toolbarView.findViewById(R.id.close_button_layout);
        backButton.setBackgroundResource(R.drawable.back_black_btn);

        backButtonLayout.setOnClickListener(CloseButtonListener.create(this));

        setTitle("");

        FrameLayout layout = (FrameLayout) findViewById(R.id.activity_container);
        String url = extractWebUrl();
        // An empty or non-whitelisted URL finishes before any WebView is created, so webView stays
        // null on this path.
        if (TextUtils.isEmpty(url) || !KNBWebManager.isInWhiteList(url)) {
            finish();
        } else if (extractType().equals("chat")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("jobapp://jobs.shop.example/gotoknb?url=" + Uri.encode(url)));
            startActivity(intent);
            finish();
        } else {
            webView = new WebView(this);
            webView.setId(R.id.webview);
            try {
                webView.getSettings().setJavaScriptEnabled(true);
            } catch (Exception e) {

            }
            // configureWebSettings below replaces this with LOAD_DEFAULT before the page loads.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layout.addView(webView, webViewParams);

            WebChromeClient webChromeClient = new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);

                }

                @Override
                public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                    // The dialog cannot be dismissed, so the page only gets an answer through OK,
                    // which grants, or Cancel, which denies. The third argument, false, means the
                    // choice is not remembered.
                    new AlertDialog.Builder(WebViewActivity.this)
                            .setMessage(origin + " 请求获取您的位置")
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.invoke(origin, true, false);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.invoke(origin, false, false);
                                }
                            })
                            .show();
                    super.onGeolocationPermissionsShowPrompt(origin, callback);
                }
            };
            // Settings are applied before loadUrl so the first load already uses them.
            configureWebSettings();
            webView.setWebChromeClient(webChromeClient);
            webView.loadUrl(url);
            // Taken from the start URL only, not from later navigations. For a path ending in
            // /shop/123 the segment is 123.
            saveLastSegment(url);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Both http and https pass this check. Among them only the guide prefix and
                    // the one exact address below are handled; any other link keeps the current
                    // externalOpened value.
                    if (url.startsWith("https") || url.startsWith("http")) {
                        if (url.startsWith("http://i.shop.example/guide")) {

                            // The guide address is replaced by the start URL from the payload,
                            // loaded in the same view.
                            view.loadUrl(extractWebUrl());
                            externalOpened = true;
                        } else if (url.equals("https://wenjuan.shop.example/m/")) {
                            externalOpened = true;
                            finish();
                        }
                    } else if (url.startsWith("shopapp://")) {
                        // For the app scheme the incoming link is discarded and rebuilt with
                        // lastSegment as the id. A toast is shown instead when the target package
                        // is missing.
                        externalOpened = true;
                        if (DeviceInfo.isPackageInstalled(WebViewActivity.this, "com.sankuai.meituan")) {
                            url = "shopapp://www.shop.example/merchant?showtype=entertainment&id=" + lastSegment;
                            openExternalUrl(url);
                        } else {
                            ToastUtils.showToast(WebViewActivity.this, "请先安装示例商城APP");
                        }
                    } else {

                        // Any scheme other than http or the app scheme is treated as a map link.
                        // It is opened directly when one specific map package is installed;
                        // otherwise openMapApp builds a navigation intent from the payload.
                        if (DeviceInfo.isPackageInstalled(WebViewActivity.this, "com.tencent.map")) {
                            externalOpened = true;
                            openExternalUrl(url);
                        } else {
                            externalOpened = true;
                            openMapApp();

                        }
                    }
                    return externalOpened;
                }

            });
            // Downloads are handed to whichever app handles ACTION_VIEW for the file URL; the
            // WebView saves nothing itself.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });

        }

    }


    void onCloseClicked(View view) {
        onBackPressed();
    }

    public void parseIntentData() {
        Intent intent = this.getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null && data.isHierarchical()) {
                String intentData = data.getQueryParameter("IntentData");
                if (!TextUtils.isEmpty(intentData)) {
                    IntentData = intentData;
                }
            }
        }
    }

    private void saveLastSegment(String url) {
        // For a URL with no path segments getLastPathSegment gives null, and the string
        // concatenation in the override then writes 'null' as the id.
        lastSegment = Uri.parse(url).getLastPathSegment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from an external app clears the flag, so http(s) links that match neither
        // special case load in the WebView again.
        externalOpened = false;
    }


    private void openExternalUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK starts the external app in its own task rather than on top of this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }


    private void configureWebSettings() {
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        // Geolocation permissions are stored in a private app directory, while the database path
        // comes from getDatabasePath.
        String dir = getApplicationContext().getDir("webview", MODE_PRIVATE).getPath();
        webView.getSettings().setGeolocationDatabasePath(dir);
        webView.getSettings().setDatabasePath(this.getDatabasePath("webview").getAbsolutePath());

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath() + File.separator + "webview");
        // Overrides the LOAD_CACHE_ELSE_NETWORK mode set in onCreate.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http content; the setter exists from
            // Lollipop on.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Greater than JELLY_BEAN means API 17 or later, where setMediaPlaybackRequiresUserGesture
        // is available.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            try {
                // allow auto-play of audio/video
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            } catch (Exception ex) {

            }
        }

    }

    /**
     * Same lookup order as extractType: the data-URI payload first, then the IntentData extra. Any
     * failure returns the empty string. Also called from shouldOverrideUrlLoading to reload the
     * start URL.
     */
    private String extractWebUrl() {
        String url = "";
        if (!TextUtils.isEmpty(IntentData)) {
            try {
                JSONObject jsonObject = new JSONObject(IntentData);
                url = jsonObject.getString("webUrl");
            } catch (JSONException e) {
                e.printStackTrace();

            }
        } else {
            Intent intent = this.getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String intentData = bundle.getString("IntentData", "");
                    try {
                        JSONObject jsonObject = new JSONObject(intentData);
                        url = jsonObject.getString("webUrl");
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                }
            }
        }
        return url;
    }

    /**
     * intentJson is assigned before getString runs. A payload without a type key therefore still
     * leaves intentJson set for openMapApp, while type stays empty and onCreate takes the WebView
     * path.
     */
    private String extractType() {
        String type = "";
        if (!TextUtils.isEmpty(IntentData)) {
            try {
                intentJson = new JSONObject(IntentData);
                type = intentJson.getString("type");
            } catch (JSONException e) {
                e.printStackTrace();

            }
        } else {
            Intent intent = this.getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String IntentData = bundle.getString("IntentData");
                    try {
                        intentJson = new JSONObject(IntentData);
                        type = intentJson.getString("type");
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                }
            }
        }
        return type;
    }

    private void openMapApp() {

        try {
            String uri = "";
            String title = "我的目的地";
            // Falls back to a fixed default label when the payload has no non-empty addr.
            if (!TextUtils.isEmpty(intentJson.optString("addr"))) {
                title = intentJson.getString("addr");
            }
            // Two map packages are tried in order, and the first one installed decides the URI
            // format. When neither is installed, uri stays empty and a toast is shown.
            if (DeviceInfo.isPackageInstalled(this, "com.baidu.BaiduMap")) {
                // getString throws JSONException when latitude or longitude is missing, which
                // lands in the catch block.
                uri = "intent://map/direction?"
                        + "destination=latlng:" + intentJson.getString("latitude")
                        + "," + intentJson.getString("longitude")
                        + "|name:" + title//终点
                        + "&mode=driving&region=北京&src=示例应用#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
            } else if (DeviceInfo.isPackageInstalled(this, "com.autonavi.minimap")) {
                uri = "androidamap://navi?sourceApplication=示例应用&poiname=" + title + "&lat=" + intentJson.getString("latitude") + "&lon=" + intentJson.getString("longitude") + "&dev=0";
            }

            if (!TextUtils.isEmpty(uri)) {
                // Intent.getIntent parses the intent: URI form, so the scheme and package given
                // after #Intent become part of the Intent.
                Intent intent = Intent.getIntent(uri);
                startActivity(intent);
            } else {
                ToastUtils.showToast(WebViewActivity.this, "暂时无法导航，您需安装地图类APP");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Runs before shouldOverrideUrlLoading returns, so it then returns false and the
            // WebView tries to load the map link itself.
            externalOpened = false;
        }


    }

}
