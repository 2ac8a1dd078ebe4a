package com.meituan.android.mtnb.system;

/**
 * The page's confirm dialog: {title, message}.
 */
public class ConfirmMessage {
    String title;
    String message;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
