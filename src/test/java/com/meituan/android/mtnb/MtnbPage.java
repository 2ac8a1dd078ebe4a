package com.meituan.android.mtnb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A page in a WebView that talks to the bridge as page JavaScript would: messages go to the
 * object the bridge put on the WebView, answers are the scripts the bridge runs in it.
 */
class MtnbPage {
    final Activity activity;
    final WebView webView;
    final JsBridge bridge;
    final List<String> scripts = new CopyOnWriteArrayList<>();
    private int callbacks;

    MtnbPage(Activity activity, String url) {
        this.activity = activity;
        webView = new WebView(activity) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                scripts.add(script);
            }
        };
        webView.loadUrl(url);
        bridge = new JsBridge(activity, webView, new JsNativeModuleManager());
    }

    /** Sends one message and returns the answer it got at once (null if none). */
    JsonObject call(String module, String method, String args) {
        int before = scripts.size();
        post(module, method, args);
        shadowOf(Looper.getMainLooper()).idle();
        return scripts.size() > before ? answer(scripts.size() - 1) : null;
    }

    void post(String module, String method, String args) {
        JsBridge js = (JsBridge) shadowOf(webView).getJavascriptInterface(JsBridge.JS_NAME);
        js.sendMessage("{\"business\":\"basic\",\"module\":\"" + module + "\",\"method\":\"" + method
                + "\",\"callbackId\":\"cb_" + (++callbacks) + "\"" + (args == null ? "" : ",\"args\":" + args) + "}");
    }

    /** Waits for the count-th answer, for commands that answer from another thread. */
    JsonObject await(int count) throws InterruptedException {
        for (int i = 0; i < 2000 && scripts.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("answers: " + scripts, scripts.size() >= count);
        return answer(count - 1);
    }

    JsonObject answer(int index) {
        String script = scripts.get(index);
        String prefix = JsBridge.JS_CALLBACK + "&&" + JsBridge.JS_CALLBACK + "(";
        assertTrue(script, script.startsWith(prefix));
        return new JsonParser().parse(script.substring(prefix.length(), script.length() - 1)).getAsJsonObject();
    }

    JsonObject authorize() {
        return call("core", "init", "{}");
    }

    static JsonObject data(JsonObject answer) {
        return answer.getAsJsonObject("data");
    }
}
