/*
 * Turns passport configuration flags, and optionally a request's parameters, into a login mode of
 * 1 or 2.
 */
package com.meituan.passport.utils;

import com.meituan.passport.PassportConfig;
import com.meituan.passport.pojo.request.RequestParams;

public class LoginModeHelper {

    public static int getMode(RequestParams params) {
        // A "fromOrderFragment" entry with any non-null value yields 2, even when secondary mode
        // is off.
        return params.get("fromOrderFragment") == null && !PassportConfig.isSecondaryMode()
                ? 1 : 2;
    }

    public static int getMode() {
        return !PassportConfig.isSecondaryMode() ? 1 : 2;
    }

    public static int getAlternateMode() {
        // When primary mode is forced, the result is 1 regardless of secondary mode.
        return !PassportConfig.isPrimaryModeForced() && PassportConfig.isSecondaryMode() ? 2 : 1;
    }
}
