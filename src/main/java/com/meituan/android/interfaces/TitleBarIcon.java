package com.meituan.android.interfaces;

/**
 * A title-bar icon item set by the page: its text and the reply to send back when it is clicked.
 */
public class TitleBarIcon {
    private String text;
    private String callback;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public String getCallback() {
        return callback;
    }
}
