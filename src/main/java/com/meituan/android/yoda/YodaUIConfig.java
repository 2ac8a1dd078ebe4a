/*
 * Holds the toast text that YodaVerification shows on start and hands to its theme.
 */
package com.meituan.android.yoda;

/**
 * Texts of the verification dialog.
 */
public class YodaUIConfig {
    String toast;

    public static YodaUIConfig create() {
        return new YodaUIConfig();
    }

    public YodaUIConfig setToast(String toast) {
        this.toast = toast;
        return this;
    }
}
