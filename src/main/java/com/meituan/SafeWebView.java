package com.meituan;

import android.content.Context;
import android.webkit.WebView;

/**
 * A WebView without the JavaScript objects the system adds on its own (search box and
 * accessibility bridges), so a page can reach no native object it wasn't given.
 */
public class SafeWebView extends WebView {

    public SafeWebView(Context context) {
        super(context);
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }
}
