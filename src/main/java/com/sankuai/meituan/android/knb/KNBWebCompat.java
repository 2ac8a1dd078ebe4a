package com.sankuai.meituan.android.knb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.titans.js.JsHandlerFactory;
import com.dianping.titans.js.KNBJsHost;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.js.jshandler.CaptureJsHandler;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.service.OfflineResponse;
import com.dianping.titans.service.ServiceWorker;
import com.dianping.titans.service.ServiceWorkerManager;
import com.dianping.titans.ui.ITitleBar;
import com.dianping.titans.ui.TitansUIManager;
import com.dianping.titans.utils.LocalIdUtils;
import com.dianping.titans.widget.BaseTitleBar;
import com.dianping.titansadapter.TitansWebManager;
import com.calmeren.mtzp.service.location.LocationCache;
import com.google.gson.Gson;
import com.meituan.SafeWebView;
import com.meituan.android.mtnb.JsBridge;
import com.meituan.android.mtnb.JsNativeModuleManager;
import com.meituan.android.mtnb.account.AbstractLoginCommand;
import com.meituan.android.mtnb.basicBusiness.webview.OnLLButtonListener;
import com.meituan.android.mtnb.basicBusiness.webview.OnWebviewChangedListener;
import com.meituan.android.mtnb.basicBusiness.webview.SetLLButtonCommand;
import com.meituan.android.mtnb.geo.OnGetCityListener;
import com.meituan.android.mtnb.media.ImageCommand;
import com.meituan.android.mtnb.system.AlertMessage;
import com.meituan.android.mtnb.system.ConfirmMessage;
import com.meituan.android.mtnb.system.OnAlertListener;
import com.meituan.android.mtnb.system.OnConfirmListener;
import com.meituan.android.mtnb.system.OnPromptListener;
import com.meituan.android.mtnb.system.PromptMessage;
import com.meituan.android.singleton.FingerprintHolder;
import com.meituan.android.singleton.UserCenterHolder;
import com.meituan.passport.UserCenter;
import com.sankuai.meituan.android.knb.debug.DebugMod;
import com.sankuai.meituan.android.knb.listener.AbsOnWebClientListener;
import com.sankuai.meituan.android.knb.listener.OnMessageReceiveListener;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The web container: a web view (with a title bar on a page of its own) that its screen drives
 * through the lifecycle calls. The page loads the bundle's "url". It reaches the bridge through
 * the JavaScript object KNB: KNB.sendMessage('{"method":..,"args":{..},"callbackId":..}'); the
 * answers come to window.KNB_callback(callbackId, answer). Only a page from the white list may
 * call; its links to white-listed scheme prefixes go to the system. The mtnb bridge (MTNB) is
 * there too on a page with a screen.
 */
public class KNBWebCompat {

    public static final String JS_NAME = "KNB";
    private static final int REQUEST_MTNB_IMAGE = 102;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final WebHandler mWebHandler = new WebHandler();
    private final WebSettings mWebSettings = new WebSettings();
    private final List<OnMessageReceiveListener> mMessageListeners = new CopyOnWriteArrayList<>();
    private final Map<String, JsHandler> mHandlers = new HashMap<>();
    private final Map<String, JsHandler> mSubscribers = new HashMap<>();

    private Context mContext;
    private Activity mActivity;
    private Bundle mArgs = new Bundle();
    private LinearLayout mLayWeb;
    private FrameLayout mLayVideo;
    private BaseTitleBar mTitleBar;
    private WebView mWebView;
    private JsBridge mMtnbBridge;
    private ImageCommand.Listener mImageListener;
    private AbsOnWebClientListener mClientListener;
    private TitansUIManager mUIManager;
    private DebugMod.IHandler mDebugHandler;
    private String mUrl;
    private boolean mTitleVisible;
    private boolean mCloseBtnDisable;
    private boolean mOnScroll;

    KNBWebCompat(int type) {
        mTitleVisible = type == 0;
    }

    public void onCreate(Context context, Bundle args) {
        mContext = context;
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
        if (args != null) {
            mArgs = args;
        }
        JsHandlerFactory.addJsHost(mWebHandler);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        if (mLayWeb != null) {
            if (mLayWeb.getParent() instanceof ViewGroup) {
                ((ViewGroup) mLayWeb.getParent()).removeView(mLayWeb);
            }
            return mLayWeb;
        }
        mLayWeb = new LinearLayout(mContext);
        mLayWeb.setOrientation(LinearLayout.VERTICAL);
        mTitleBar = new BaseTitleBar(mContext);
        mTitleBar.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTitleBar.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebHandler.finish();
            }
        });
        mLayWeb.addView(mTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updateTitleBar();
        mLayVideo = new FrameLayout(mContext);
        mLayWeb.addView(mLayVideo, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mWebView = new SafeWebView(mContext);
        mLayVideo.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setUpWebView();
        return mLayWeb;
    }

    private void setUpWebView() {
        android.webkit.WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        String ua = settings.getUserAgentString() + " " + TitansWebManager.ua();
        String hooked = DebugMod.onHook(DebugMod.ID_TRANS_UA, String.class, ua);
        settings.setUserAgentString(hooked != null ? hooked : ua);
        mWebView.addJavascriptInterface(new Bridge(), JS_NAME);
        if (mActivity != null) {
            mMtnbBridge = newMtnbBridge(mActivity);
        }
        mWebView.setWebViewClient(new Client());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                mWebHandler.onWebViewTitleReceived(title);
            }
        });
        if (KNBWebManager.isDebug()) {
            mDebugHandler = new DebugMod.IHandler() {
                @Override
                public void onClick(int id, DebugMod.Item item) {
                    if (id == DebugMod.ID_RELOAD_URL) {
                        mWebView.reload();
                    } else {
                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setPrimaryClip(ClipData.newPlainText("url", mUrl));
                    }
                }

                @Override
                public String onGetStatus(int id) {
                    return id == DebugMod.ID_COPY_URL ? mUrl : "";
                }
            };
            DebugMod.setWeakHandler(DebugMod.ID_RELOAD_URL, mDebugHandler);
            DebugMod.setWeakHandler(DebugMod.ID_COPY_URL, mDebugHandler);
            mTitleBar.title.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DebugMod.showItemsDialog(mActivity);
                    return true;
                }
            });
        }
    }

    private void updateTitleBar() {
        mTitleBar.setVisibility(mTitleVisible ? View.VISIBLE : View.GONE);
        mTitleBar.showClose(!mCloseBtnDisable);
    }

    /**
     * Loads the bundle's "url", unless the page is loaded already (a preloaded page).
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        String url = mArgs.getString("url");
        if (mUrl == null && !TextUtils.isEmpty(url)) {
            mWebHandler.loadUrl(url);
        }
    }

    public void onStart() {
    }

    public void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mWebView != null) {
            mWebView.saveState(outState);
        }
    }

    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    public void onStop() {
    }

    public void onDestroy() {
        mSubscribers.clear();
        mHandlers.clear();
        if (mWebView != null) {
            ServiceWorkerManager.destroyServiceWorker(mWebView);
            mWebView.destroy();
        }
    }

    /**
     * Hands a result to the page's handlers (a handler that started a screen waits for it).
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MTNB_IMAGE && mImageListener != null) {
            ImageCommand.ImageResponse response = new ImageCommand.ImageResponse();
            ArrayList<String> paths = new ArrayList<>();
            ArrayList<Uri> picked = resultCode == Activity.RESULT_OK && data != null ? data.<Uri>getParcelableArrayListExtra("results") : null;
            for (int i = 0; picked != null && i < picked.size(); i++) {
                paths.add(picked.get(i).getPath());
            }
            response.status = paths.isEmpty() ? 1 : 0;
            response.message = paths.isEmpty() ? "choose gallery cancelled." : "ok";
            response.data = paths;
            mImageListener.onImageResult(response);
            mImageListener = null;
        }
        for (JsHandler handler : mHandlers.values().toArray(new JsHandler[0])) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Nothing of the container waits for permissions (a handler that asks tells the page to call
     * again).
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Back goes back in the page's history, else closes the screen.
     */
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            mWebHandler.finish();
        }
    }

    public WebHandler getWebHandler() {
        return mWebHandler;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public WebSettings getWebSettings() {
        return mWebSettings;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
        if (mMtnbBridge == null && mWebView != null) {
            mMtnbBridge = newMtnbBridge(activity);
        }
    }

    public void setOnWebViewClientListener(AbsOnWebClientListener listener) {
        mClientListener = listener;
    }

    public void setCloseBtnDisable(boolean disable) {
        mCloseBtnDisable = disable;
        if (mTitleBar != null) {
            updateTitleBar();
        }
    }

    public void registerMessageReceiverListener(OnMessageReceiveListener listener) {
        if (!mMessageListeners.contains(listener)) {
            mMessageListeners.add(listener);
        }
    }

    public void unregisterMessageReceiverListener(OnMessageReceiveListener listener) {
        mMessageListeners.remove(listener);
    }

    /**
     * Runs one message of the page on the main thread: a call of an unknown method, or from a page
     * off the white list, is answered with an error and not run; a call that fails is answered
     * with the error.
     */
    void dispatch(String message) {
        String method;
        String args;
        String callbackId;
        try {
            JSONObject json = new JSONObject(message);
            method = json.optString("method");
            JSONObject argsJson = json.optJSONObject("args");
            args = argsJson == null ? null : argsJson.toString();
            callbackId = json.optString("callbackId");
        } catch (JSONException e) {
            return;
        }
        JsHandler handler = JsHandlerFactory.createJsHandler(mWebHandler, method, args, callbackId);
        if (handler == null) {
            answerError(callbackId, -404, "no such method: " + method);
        } else if (!mWebHandler.isInWhiteList(mUrl)) {
            answerError(callbackId, -403, "not in white list: " + mUrl);
        } else {
            mWebHandler.putJsHandler(handler);
            try {
                handler.exec();
            } catch (RuntimeException e) {
                answerError(callbackId, -500, method + " failed: " + e);
            }
        }
    }

    private void answerError(String callbackId, int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", "fail").put("errorCode", code).put("errMsg", msg);
        } catch (JSONException ignored) {
        }
        mWebHandler.loadJs("javascript:" + BaseJsHandler.JS_CALLBACK + "('" + callbackId + "'," + json + ");");
    }

    /**
     * The page's MTNB left button: the title bar's back button shows the text or icon and tells
     * the page when tapped.
     */
    private void setLLButton(String text, Drawable icon, boolean enabled, SetLLButtonCommand.LLButtonNotifier notifier) {
        mTitleBar.back.setText(text);
        mTitleBar.back.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        mTitleBar.back.setEnabled(enabled);
        mTitleBar.back.setOnClickListener(v -> notifier.notifier());
    }

    /**
     * The page's MTNB bridge; its webview commands act on this container: the title, opening a
     * page (a web page in a new container page) and closing this one, the left button, the title
     * bar's visibility and the web view's background and bounces; its alert, confirm and prompt
     * show as dialogs over this page. The user, fingerprint and city come from the app, images are
     * chosen in the app's picker, and publish/subscribe go through this container's KNB ones.
     */
    private JsBridge newMtnbBridge(final Activity activity) {
        final JsBridge bridge = new JsBridge(activity, mWebView, new JsNativeModuleManager());
        bridge.setJsViewListener(new com.meituan.android.interfaces.JsViewListener() {
            @Override
            public void onSetTitle(String title, String data) {
                mWebHandler.setTitle(title);
            }

            @Override
            public void onSetHtmlTitle(String title, String data) {
                mWebHandler.setTitle(android.text.Html.fromHtml(title).toString());
            }

            @Override
            public void onSetIcon(List<com.meituan.android.interfaces.TitleBarIcon> icons) {
            }

            @Override
            public void onOpen(String url, String animation) {
                String scheme = Uri.parse(url).getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    url = KNBWebManager.getEnvironment().getWebviewUri() + "?url=" + Uri.encode(url);
                } else if (!KNBWebManager.isPrefixAllowed(url)) {
                    return;
                }
                mWebHandler.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }

            @Override
            public void onClose(String animation) {
                mWebHandler.finish();
            }
        });
        bridge.setUserInfoListener(() -> {
            UserCenter center = UserCenterHolder.getUserCenter();
            if (center == null || !center.isLogin()) {
                return null;
            }
            AbstractLoginCommand.UserInfoResponse user = new AbstractLoginCommand.UserInfoResponse();
            user.setId(center.getUser().id);
            user.setName(center.getUser().username);
            user.setToken(center.getUser().token);
            return user;
        });
        bridge.setFingerprintListener(() -> FingerprintHolder.getFingerprintManager().fingerprint());
        bridge.setCityListener(new OnGetCityListener() {
            @Override
            public int getCurCityId() {
                return (int) LocationCache.getInstance().getCityId();
            }

            @Override
            public int getLocCityId() {
                return getCurCityId();
            }

            @Override
            public String getCurCityName() {
                return LocationCache.getInstance().getCity();
            }

            @Override
            public String getLocCityName() {
                return getCurCityName();
            }
        });
        bridge.setWebviewChangedListener(new OnWebviewChangedListener() {
            @Override
            public void onBackgroundColorChange(int color) {
                mWebHandler.setBackgroundColor(color);
            }

            @Override
            public void onBouncesEnableChanged(int enable) {
                mWebView.setOverScrollMode(enable == 0 ? View.OVER_SCROLL_NEVER : View.OVER_SCROLL_ALWAYS);
            }

            @Override
            public void onNavigationBarHidden(int flag) {
                if (flag == 0) {
                    mWebSettings.visibleTitleBar();
                } else {
                    mWebHandler.hiddenWindow();
                }
            }

            @Override
            public void onScrollEnableChanged(int enable) {
            }

            @Override
            public void onStatusBarStyleChanged(int style) {
            }
        });
        bridge.setLLButtonListener(new OnLLButtonListener() {
            @Override
            public void onLLButton(Bitmap icon, SetLLButtonCommand.LLButtonNotifier notifier) {
                setLLButton("", new BitmapDrawable(activity.getResources(), icon), true, notifier);
            }

            @Override
            public void onLLGoBack(SetLLButtonCommand.LLButtonNotifier notifier) {
                setLLButton("返回", null, true, notifier);
            }

            @Override
            public void onLLButton(String text, String icon, int disable, SetLLButtonCommand.LLButtonNotifier notifier) {
                setLLButton(text, null, disable == 0, notifier);
            }
        });
        bridge.setViewListener((data, listener) -> {
            mImageListener = listener;
            Intent intent = new Intent("com.meituan.android.intent.action.pick_review_photo");
            intent.putExtra("lmits", data.getCount() > 0 ? data.getCount() : 9);
            intent.putExtra("take_photo", true);
            intent.setPackage(activity.getPackageName());
            activity.startActivityForResult(intent, REQUEST_MTNB_IMAGE);
        });
        bridge.setPublishMessageListener((action, info) -> {
            try {
                JsHandlerFactory.publish(new JSONObject().put("action", action)
                        .put("data", new JSONTokener(new Gson().toJson(info)).nextValue()));
            } catch (JSONException ignored) {
            }
        });
        bridge.setSubscribeMessageListener((action, handlerId) -> mWebHandler.subscribe(action, new BaseJsHandler() {
            @Override
            public void exec() {
            }

            @Override
            public void jsCallback(JSONObject json) {
                bridge.jsResponseCallback("{\"handlerId\":" + JSONObject.quote(handlerId) + ",\"data\":" + json + "}");
            }
        }));
        bridge.setUnSubscribeMessageListener((subId, action) -> {
            mWebHandler.unsubscribe(action);
            return true;
        });
        bridge.setAlertListener(new OnAlertListener() {
            @Override
            public void onAlert(AlertMessage message, DialogInterface.OnClickListener ok) {
                new AlertDialog.Builder(activity).setTitle(message.getTitle()).setMessage(message.getMessage())
                        .setCancelable(false).setPositiveButton(android.R.string.ok, ok).show();
            }
        });
        bridge.setConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm(ConfirmMessage message, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
                new AlertDialog.Builder(activity).setTitle(message.getTitle()).setMessage(message.getMessage())
                        .setCancelable(false).setPositiveButton(android.R.string.ok, ok)
                        .setNegativeButton(android.R.string.cancel, cancel).show();
            }
        });
        bridge.setOnPromptListener(new OnPromptListener() {
            private EditText input;

            @Override
            public void onPrompt(PromptMessage message, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
                input = new EditText(activity);
                new AlertDialog.Builder(activity).setTitle(message.getTitle()).setMessage(message.getMessage())
                        .setView(input).setCancelable(false).setPositiveButton(android.R.string.ok, ok)
                        .setNegativeButton(android.R.string.cancel, cancel).show();
            }

            @Override
            public String onGetPromptMessage() {
                return input == null ? "" : input.getText().toString();
            }
        });
        return bridge;
    }

    /**
     * The object the page calls.
     */
    final class Bridge {
        @JavascriptInterface
        public void sendMessage(final String message) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(message);
                }
            });
        }
    }

    /**
     * Settings a screen makes on its container.
     */
    public final class WebSettings {
        public void visibleTitleBar() {
            mTitleVisible = true;
            if (mTitleBar != null) {
                updateTitleBar();
            }
        }
    }

    private final class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (mClientListener != null && mClientListener.shouldOverrideUrlLoading(url)) {
                return true;
            }
            String scheme = Uri.parse(url).getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                return false;
            }
            if (KNBWebManager.isPrefixAllowed(url)) {
                try {
                    mWebHandler.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception ignored) {
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mUrl = url;
            ServiceWorker worker = ServiceWorkerManager.getServiceWorker(view);
            if (worker != null) {
                worker.setCurrentUrl(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mClientListener != null) {
                mClientListener.onPageFinished(url);
            }
        }

        /**
         * Local ids are served from their files, other requests from the offline bundles when
         * they hold them.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            try {
                File file = LocalIdUtils.getFile(url);
                if (file != null) {
                    return new WebResourceResponse("image/jpeg", null, new FileInputStream(file));
                }
                ServiceWorker worker = ServiceWorkerManager.getServiceWorker(view);
                OfflineResponse offline = worker == null ? null : worker.getOfflineResponse(url);
                if (offline != null) {
                    return new WebResourceResponse(offline.mime, offline.encoding, offline.err, offline.errMsg,
                            offline.headers, offline.data);
                }
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    /**
     * The page's host, as its bridge handlers see it.
     */
    public final class WebHandler implements KNBJsHost {

        @Override
        public String requestId() {
            return String.valueOf(System.identityHashCode(this));
        }

        @Override
        public void ga() {
        }

        @Override
        public void startActivity(Intent intent) {
            if (mActivity != null) {
                mActivity.startActivity(intent);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            if (mActivity != null) {
                mActivity.startActivityForResult(intent, requestCode);
            } else {
                startActivity(intent);
            }
        }

        @Override
        public void finish() {
            if (mActivity != null) {
                mActivity.finish();
            }
        }

        @Override
        public void setBackgroundColor(int color) {
            mWebView.setBackgroundColor(color);
        }

        @Override
        public void resetJsHandler() {
            mHandlers.clear();
        }

        @Override
        public void loadUrl(String url) {
            loadUrl(url, null, false);
        }

        @Override
        public void loadUrl(String url, Map<String, String> headers) {
            loadUrl(url, headers, false);
        }

        @Override
        public void loadUrl(String url, Map<String, String> headers, boolean clearHistory) {
            mUrl = url;
            if (headers == null) {
                mWebView.loadUrl(url);
            } else {
                mWebView.loadUrl(url, headers);
            }
            if (clearHistory) {
                mWebView.clearHistory();
            }
        }

        @Override
        public void loadJs(final String js) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.evaluateJavascript(js.startsWith("javascript:") ? js.substring(11) : js, null);
                    }
                }
            });
        }

        @Override
        public void post(Runnable runnable) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                mMainHandler.post(runnable);
            }
        }

        @Override
        public Context getContext() {
            return mContext;
        }

        @Override
        public JsHandler getJsHandler(String method) {
            return mHandlers.get(method);
        }

        @Override
        public void putJsHandler(JsHandler jsHandler) {
            mHandlers.put(jsHandler.jsBean().method, jsHandler);
        }

        @Override
        public boolean isOnScroll() {
            return mOnScroll;
        }

        @Override
        public void setOnScroll(boolean onScroll) {
            mOnScroll = onScroll;
        }

        @Override
        public void subscribe(String action, JsHandler jsHandler) {
            mSubscribers.put(action, jsHandler);
        }

        @Override
        public void unsubscribe(String action) {
            mSubscribers.remove(action);
        }

        @Override
        public void publish(String action) {
            JSONObject json = new JSONObject();
            try {
                json.put("action", action);
            } catch (JSONException ignored) {
            }
            publish(json);
        }

        /**
         * The subscriber of the data's action hears it as an action answer.
         */
        @Override
        public void publish(JSONObject data) {
            JsHandler subscriber = mSubscribers.get(data.optString("action"));
            if (subscriber != null) {
                try {
                    data.put("status", "action");
                } catch (JSONException ignored) {
                }
                subscriber.jsCallback(data);
            }
        }

        @Override
        public ITitleBar getTitleBarHost() {
            return mTitleBar;
        }

        @Override
        public void replaceTitleBar(BaseTitleBar titleBar) {
            int index = mLayWeb.indexOfChild(mTitleBar);
            mLayWeb.removeView(mTitleBar);
            mTitleBar = titleBar;
            mLayWeb.addView(titleBar, index);
            updateTitleBar();
        }

        @Override
        public TitansUIManager getUIManager() {
            return mUIManager;
        }

        @Override
        public void setUIManager(TitansUIManager uiManager) {
            mUIManager = uiManager;
        }

        @Override
        public void share() {
        }

        @Override
        public void goBack() {
            onBackPressed();
        }

        @Override
        public Handler getMonitorHandler() {
            return mMainHandler;
        }

        @Override
        public Activity getActivity() {
            return mActivity;
        }

        @Override
        public String getVersionName() {
            try {
                return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        public String getPackageName() {
            return mContext.getPackageName();
        }

        @Override
        public String getTitleText() {
            return mTitleBar == null ? "" : mTitleBar.title.getText().toString();
        }

        @Override
        public String getUrl() {
            return mUrl;
        }

        @Override
        public void setUrl(String url) {
            mUrl = url;
        }

        @Override
        public TextView getTvUrl() {
            return null;
        }

        @Override
        public FrameLayout getLayVideo() {
            return mLayVideo;
        }

        @Override
        public LinearLayout getLayWeb() {
            return mLayWeb;
        }

        @Override
        public boolean isActivated() {
            return mActivity != null && !mActivity.isFinishing();
        }

        @Override
        public boolean isBtnCloseShow() {
            return !mCloseBtnDisable;
        }

        @Override
        public void setTitle(String title) {
            if (mTitleBar != null) {
                mTitleBar.setWebTitle(title);
            }
        }

        @Override
        public void doWebMonitor(String url, int code, int requestBytes, long time) {
        }

        @Override
        public void showMask() {
        }

        @Override
        public boolean isDebug() {
            return KNBWebManager.isDebug();
        }

        @Override
        public int getWebTimeout() {
            return 0;
        }

        @Override
        public boolean isInWhiteList(String url) {
            return KNBWebManager.isInWhiteList(url);
        }

        @Override
        public void hiddenWindow() {
            mTitleVisible = false;
            if (mTitleBar != null) {
                updateTitleBar();
            }
        }

        @Override
        public void getCapture(String type, CaptureJsHandler.BitmapCallbackListener listener) {
            Bitmap bitmap = null;
            if (mWebView != null && mWebView.getWidth() > 0 && mWebView.getHeight() > 0) {
                bitmap = Bitmap.createBitmap(mWebView.getWidth(), mWebView.getHeight(), Bitmap.Config.ARGB_8888);
                mWebView.draw(new Canvas(bitmap));
            }
            listener.onBitmapCallback(bitmap);
        }

        @Override
        public WebView getWebView() {
            return mWebView;
        }

        @Override
        public JSONObject getResult() {
            return null;
        }

        @Override
        public void onWebViewTitleReceived(String title) {
            setTitle(title);
        }

        @Override
        public boolean isShowTitlebarOnReceivedError() {
            return mTitleVisible;
        }

        @Override
        public JSONObject getWebViewEnv() {
            JSONObject env = new JSONObject();
            KNBWebManager.IEnvironment environment = KNBWebManager.getEnvironment();
            if (environment != null) {
                try {
                    env.put("userId", environment.getUserId()).put("token", environment.getUserToken())
                            .put("uuid", environment.getUUID()).put("cityId", environment.getCityId())
                            .put("lat", environment.getLat()).put("lng", environment.getLng())
                            .put("appId", environment.getKNBAppId());
                } catch (JSONException ignored) {
                }
            }
            return env;
        }

        /**
         * Hands a postMessage of the page to the listeners of its type.
         */
        @Override
        public void onMessageReceive(String type, JSONObject data) {
            for (OnMessageReceiveListener listener : mMessageListeners) {
                if (TextUtils.equals(type, listener.messageType())) {
                    listener.onMessageReceive(data);
                }
            }
        }
    }
}
