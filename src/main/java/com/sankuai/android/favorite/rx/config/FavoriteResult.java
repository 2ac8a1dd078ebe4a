package com.sankuai.android.favorite.rx.config;

/** Whether a favorite call went through, with the server's message when it did not. */
public class FavoriteResult {
    public final boolean success;
    public final String message;

    public FavoriteResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
