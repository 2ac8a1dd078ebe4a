package com.meituan.android.mtnb.system;

/**
 * The page's prompt dialog: {title, message}.
 */
public class PromptMessage {
    String title;
    String message;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
