package com.meituan.android.mtnb.system;

/**
 * The page's alert dialog: {title, message}.
 */
public class AlertMessage {
    String title;
    String message;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
