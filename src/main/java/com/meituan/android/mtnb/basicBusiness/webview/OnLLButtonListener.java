package com.meituan.android.mtnb.basicBusiness.webview;

import android.graphics.Bitmap;

/**
 * Implemented by the page's Activity, or set on the bridge, to show the page's left button.
 */
public interface OnLLButtonListener {
    void onLLButton(Bitmap icon, SetLLButtonCommand.LLButtonNotifier notifier);

    void onLLGoBack(SetLLButtonCommand.LLButtonNotifier notifier);

    void onLLButton(String text, String icon, int disable, SetLLButtonCommand.LLButtonNotifier notifier);
}
