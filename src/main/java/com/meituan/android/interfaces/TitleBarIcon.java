package com.meituan.android.interfaces;

/**
 * A title-bar icon item set by the page: its text and the reply to send back when it is clicked.
 */
public class TitleBarIcon {
    private String text;
    private String callback;

    public void a(String text) {
        this.text = text;
    }

    public String a() {
        return text;
    }

    public void b(String callback) {
        this.callback = callback;
    }

    public String b() {
        return callback;
    }
}
