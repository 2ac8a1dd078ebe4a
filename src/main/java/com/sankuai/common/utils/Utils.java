/*
 * Reads a device identifier, trying the telephony service first and falling back to the secure
 * settings id.
 */
package com.sankuai.common.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class Utils {

    /** The telephony device id when readable, else the Android id; "" when neither is. */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        // Failures here, such as a missing phone permission or no telephony service, are swallowed
        // so the fallback still runs.
        try {
            deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(deviceId)) {
            try {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
            }
        }
        // Never returns null, so callers can concatenate or compare the result without a check.
        return deviceId == null ? "" : deviceId;
    }
}
