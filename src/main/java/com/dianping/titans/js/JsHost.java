/*
 * Declares everything a bridge handler may reach of the page that runs it: navigation and
 * activities, the web view and its layouts, the title bar and UI manager, and the page's own
 * handlers and subscriptions. Handlers receive it through setJsHost and answer the page through
 * loadJs. JsHandlerFactory.publish hands each live host a published JSON object.
 */
package com.dianping.titans.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.titans.js.jshandler.CaptureJsHandler;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.ui.ITitleBar;
import com.dianping.titans.ui.TitansUIManager;
import com.dianping.titans.widget.BaseTitleBar;

import java.util.Map;

import org.json.JSONObject;

/**
 * What a bridge handler may use of the page that called it: the screen, the web view, the page's
 * handlers and subscriptions, and loadJs to answer the page.
 */
public interface JsHost {

    String requestId();

    void ga();

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

    void finish();

    void setBackgroundColor(int color);

    void resetJsHandler();

    void loadUrl(String url);

    void loadUrl(String url, Map<String, String> headers);

    void loadUrl(String url, Map<String, String> headers, boolean clearHistory);

    /**
     * BaseJsHandler passes full javascript: URLs here, such as a window.KNB_callback call carrying
     * the callback id and the answer.
     */
    void loadJs(String js);

    void post(Runnable runnable);

    Context getContext();

    JsHandler getJsHandler(String method);

    void putJsHandler(JsHandler jsHandler);

    boolean isOnScroll();

    void setOnScroll(boolean onScroll);

    /**
     * SubscribeJsHandler passes itself as the handler for the action, and ends the subscription by
     * calling unsubscribe with the same action name.
     */
    void subscribe(String action, JsHandler jsHandler);

    void unsubscribe(String action);

    void publish(String action);

    /**
     * JsHandlerFactory.publish calls this with a copy of the data made for this host alone.
     */
    void publish(JSONObject data);

    ITitleBar getTitleBarHost();

    void replaceTitleBar(BaseTitleBar titleBar);

    TitansUIManager getUIManager();

    void setUIManager(TitansUIManager uiManager);

    void share();

    void goBack();

    Handler getMonitorHandler();

    Activity getActivity();

    String getVersionName();

    String getPackageName();

    String getTitleText();

    String getUrl();

    void setUrl(String url);

    TextView getTvUrl();

    FrameLayout getLayVideo();

    LinearLayout getLayWeb();

    boolean isActivated();

    boolean isBtnCloseShow();

    void setTitle(String title);

    void doWebMonitor(String url, int code, int requestBytes, long time);

    void showMask();

    boolean isDebug();

    int getWebTimeout();

    boolean isInWhiteList(String url);

    void hiddenWindow();

    /**
     * The listener receives the captured bitmap, or null when the capture failed.
     */
    void getCapture(String type, CaptureJsHandler.BitmapCallbackListener listener);

    WebView getWebView();

    JSONObject getResult();

    void onWebViewTitleReceived(String title);

    boolean isShowTitlebarOnReceivedError();

    JSONObject getWebViewEnv();
}
