/*
 * Lets JavaScript-bridge handlers run without a full web page, by implementing JsHost with plain
 * in-memory state. Most UI and page-loading methods do nothing or return empty, null, false or
 * fixed values. The working parts are launching activities through the held context, a registry of
 * handlers keyed by method name, a subscribe/publish table keyed by action name, and loadJs.
 * loadJs runs a script in webView when one is set, and also hands callback-style scripts to
 * JsCallbacks registered by tag. No method here assigns webView, so scripts are only evaluated
 * once it has been set from within this package.
 */
package com.dianping.bridge.jshost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.bridge.callback.JsCallback;
import com.dianping.titans.js.JsHandlerFactory;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.CaptureJsHandler;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.ui.ITitleBar;
import com.dianping.titans.ui.TitansUIManager;
import com.dianping.titans.widget.BaseTitleBar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeJsHost implements JsHost {
    protected Context context;
    /**
     * Keyed by the tag that loadJs reads from the first single-quoted string of a callback script;
     * registering a tag again replaces the earlier callback.
     */
    private HashMap<String, JsCallback> callbacks = new HashMap<>();
    /**
     * One handler per action name; a later subscribe for the same name replaces the earlier one,
     * so publish reaches at most one handler.
     */
    protected final HashMap<String, JsHandler> subscribers = new HashMap<>();
    /**
     * Keyed by each handler's jsBean().method, so getJsHandler looks handlers up by the bridge
     * method name they serve.
     */
    protected final Map<String,JsHandler> handlers = new HashMap<>();

    public BridgeJsHost(Context context) {
        this.context = context;
    }

    /**
     * Leaves context null, so startActivity drops intents and getActivity returns null until
     * setContext is called.
     */
    public BridgeJsHost() {

    }

    /**
     * Adds this host to JsHandlerFactory's hosts; nothing in this class calls it, so callers
     * decide when the host becomes visible.
     */
    public void registerHost() {
        JsHandlerFactory.addJsHost(this);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void registerCallback(String tag,JsCallback callback) {
        callbacks.put(tag, callback);
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        Iterator iterator = handlers.entrySet().iterator();
        Entry entry = null;

        while(iterator.hasNext()) {
            entry = (Entry)iterator.next();
            // Entries with a null or empty key are skipped, because TextUtils.isEmpty is true for
            // both.
            if (!TextUtils.isEmpty((CharSequence)entry.getKey())) {
                ((JsHandler)entry.getValue()).onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    @Override
    public String requestId() {
        return "";
    }
    @Override
    public void ga() {

    }

    @Override
    public void startActivity(Intent intent) {
        // With no context the intent is silently dropped.
        if (context != null) {
            context.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int i) {

        // Only an Activity can deliver a result; any other context falls back to a plain start, so
        // the request code is lost and no result comes back.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, i);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void finish() {

        // Does nothing when the context is not an Activity.
        if(getActivity()!=null) {
            getActivity().finish();
        }
    }

    @Override
    public void setBackgroundColor(int i) {
    }

    @Override
    public void resetJsHandler() {

    }

    @Override
    public void loadUrl(String s) {

    }

    @Override
    public void loadUrl(String s, Map<String, String> map) {

    }

    @Override
    public void loadUrl(String s, Map<String, String> map, boolean b) {

    }

    @Override
    public void loadJs(String s) {
        if (!TextUtils.isEmpty(s)) {
            if (webView != null) {
                // evaluateJavascript exists from API 19 and takes bare script, so the
                // "javascript:" prefix is stripped first; if the call throws, the original string
                // goes through loadUrl.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String script = s.startsWith("javascript:") ? s.substring("javascript:".length()) : s;
                    try {
                        webView.evaluateJavascript(script, null);
                    } catch (Throwable e) {
                        webView.loadUrl(s);
                    }
                } else {
                    webView.loadUrl(s);
                }
            }
            // Callback scripts carry the callback tag in the first quoted string and the payload as a JSON object
            if (s.startsWith("javascript:window")) {
                String[] parts;
                String tag;
                // For "javascript:window.cb('abc', {\"ok\":1})", splitting on the quote gives
                // parts[1] = "abc" as the tag, and the payload runs from the first '{' to the last
                // '}', giving {"ok":1}. This step runs even when webView is null.
                if (s.contains("'") && (parts = s.split("'")).length > 1) {
                    tag = parts[1];
                } else {
                    tag = "";
                }
                String payload;
                if (s.contains("{") && s.contains("}")) {
                    payload = s.substring(s.indexOf("{"), s.lastIndexOf("}") + 1);
                } else {
                    payload = "";
                }
                if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(payload)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // If the payload is not valid JSON the exception is printed and the
                        // callback still receives an empty JSONObject.
                        jsonObject = new JSONObject(payload);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Scripts whose tag has no registered callback are ignored.
                    JsCallback callback = callbacks.get(tag);
                    if (callback != null) {
                        callback.onResult(jsonObject, tag);
                    }
                }
            }
        }
    }

    @Override
    public void post(Runnable runnable) {
        // Runs the task at once on the caller's thread instead of queuing it, so callers that
        // expect a later run get a synchronous one.
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public JsHandler getJsHandler(String s) {
        return this.handlers.get(s);
    }

    @Override
    public void putJsHandler(JsHandler jsHandler) {
        // Replaces any handler already stored under the same method name.
        this.handlers.put(jsHandler.jsBean().method, jsHandler);
    }

    @Override
    public boolean isOnScroll() {
        return false;
    }

    @Override
    public void setOnScroll(boolean b) {

    }

    @Override
    public void subscribe(String s, JsHandler jsHandler) {
        this.subscribers.put(s, jsHandler);
    }

    @Override
    public void unsubscribe(String s) {
        this.subscribers.remove(s);
    }

    @Override
    public void publish(String s) {
        // Wraps the bare action name so it takes the same path as a JSON publish.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("action", s);
        } catch (JSONException e) {
        }
        this.publish(jsonObject);
    }

    @Override
    public void publish(JSONObject jsonObject) {
        try {
            // Adds "status":"action" to the caller's own object before delivery. An object with no
            // "action" gives optString's empty string as the lookup key.
            jsonObject.put("status", "action");
        } catch (JSONException e) {
        }

        String tag = jsonObject.optString("action");
        JsHandler jsHander = this.subscribers.get(tag);
        if (jsHander != null) {
            jsHander.jsCallback(jsonObject);
        }    }

    @Override
    public ITitleBar getTitleBarHost() {
        return null;
    }

    @Override
    public void replaceTitleBar(BaseTitleBar baseTitleBar) {

    }

    @Override
    public TitansUIManager getUIManager() {
        return null;
    }

    @Override
    public void setUIManager(TitansUIManager titansUIManager) {

    }

    @Override
    public void share() {

    }

    @Override
    public void goBack() {
        finish();
    }

    @Override
    public Handler getMonitorHandler() {
        // Builds a new Handler on every call, bound to the calling thread's Looper; on a thread
        // without a Looper the Android constructor throws.
        return new Handler();
    }

    @Override
    public Activity getActivity() {
        // Only an Activity context yields a result; finish, isActivated and startActivityForResult
        // all rely on this check.
        return context instanceof Activity ? (Activity) context : null;
    }

    @Override
    public String getVersionName() {
        return "";
    }

    @Override
    public String getPackageName() {
        return "";
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public void setUrl(String s) {

    }

    @Override
    public TextView getTvUrl() {
        return null;
    }

    @Override
    public FrameLayout getLayVideo() {
        return null;
    }

    @Override
    public LinearLayout getLayWeb() {
        return null;
    }

    @Override
    public boolean isActivated() {
        // True only while an Activity context exists and is not finishing.
        return getActivity() !=null && !getActivity().isFinishing();
    }

    @Override
    public boolean isBtnCloseShow() {
        return false;
    }

    @Override
    public void setTitle(String s) {

    }

    @Override
    public void doWebMonitor(String s, int i, int i1, long l) {

    }

    @Override
    public void showMask() {

    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public int getWebTimeout() {
        return 0;
    }

    @Override
    public boolean isInWhiteList(String s) {
        // Accepts any URL.
        return true;
    }

    @Override
    public void hiddenWindow() {

    }

    @Override
    public void getCapture(String s, CaptureJsHandler.BitmapCallbackListener bitmapCallbackListener) {

    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public JSONObject getResult() {
        return null;
    }

    @Override
    public void onWebViewTitleReceived(String s) {

    }

    @Override
    public boolean isShowTitlebarOnReceivedError() {
        return false;
    }

    @Override
    public JSONObject getWebViewEnv() {
        return new JSONObject();
    }

    /**
     * Package-private, with no assignment in this class; getWebView returns it and loadJs only
     * evaluates scripts when it is non-null.
     */
    WebView webView ;
}
