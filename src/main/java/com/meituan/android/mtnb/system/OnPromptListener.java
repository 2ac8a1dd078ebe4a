package com.meituan.android.mtnb.system;

import android.content.DialogInterface;

/**
 * Shows the page's prompt; onGetPromptMessage gives the text typed in when a button is clicked.
 */
public interface OnPromptListener {
    void onPrompt(PromptMessage message, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel);

    String onGetPromptMessage();
}
