package com.meituan.passport.mtui.args;

import android.os.Bundle;

/**
 * Reads the arguments a login page was opened with.
 */
public class LoginArguments {
    private final Bundle args;

    public LoginArguments(Bundle args) {
        this.args = args;
    }

    /**
     * True when the page was opened from a third-party login entry.
     */
    public boolean isFromOAuth() {
        return args.getBoolean("fromOAuth", false);
    }
}
