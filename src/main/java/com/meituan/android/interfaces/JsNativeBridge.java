package com.meituan.android.interfaces;

import android.app.Activity;
import android.webkit.WebView;

/**
 * The native side of the bridge a command runs in.
 */
public interface JsNativeBridge {
    WebView getWebView();

    Activity getActivity();

    void jsResponseCallback(String data);
}
