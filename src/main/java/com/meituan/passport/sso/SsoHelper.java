package com.meituan.passport.sso;

import android.content.Context;

/**
 * What passport knows about the phone's carrier for the one-tap login page.
 */
public class SsoHelper {
    /**
     * The address of the carrier's logo; empty while none is known, and the page shows the
     * carrier plugin's own icon.
     */
    public static String getOperatorIconUrl(Context context) {
        return "";
    }
}
