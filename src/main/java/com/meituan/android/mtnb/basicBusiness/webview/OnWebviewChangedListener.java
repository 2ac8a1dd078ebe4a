package com.meituan.android.mtnb.basicBusiness.webview;

/**
 * Implemented by the page's Activity, or set on the bridge, to apply the page's view settings.
 */
public interface OnWebviewChangedListener {
    void onBackgroundColorChange(int color);

    void onBouncesEnableChanged(int enable);

    void onNavigationBarHidden(int flag);

    void onScrollEnableChanged(int enable);

    void onStatusBarStyleChanged(int style);
}
