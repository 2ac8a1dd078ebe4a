// Stand-in for the carrier one-tap login module (the carriers' SDKs can't be had here): the SIM's
// phone number comes from the device, and the "carrier gateway" vouches for it with a token that
// carries the number, which the passport server stand-in reads back.
package com.example.carrier;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.meituan.passport.plugins.OperatorLoginPlugin;

import java.nio.charset.StandardCharsets;

public class CarrierLoginPlugin extends OperatorLoginPlugin {
    private final Context context;

    public CarrierLoginPlugin(Context context) {
        this.context = context.getApplicationContext();
    }

    private String simNumber() {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = manager == null ? null : manager.getLine1Number();
            return number == null ? "" : number.replaceAll("[^0-9]", "");
        } catch (SecurityException e) {
            return "";
        }
    }

    @Override
    public OperatorConfig getOperatorConfig() {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = simNumber();
        String masked = number.length() >= 7
                ? number.substring(0, 3) + "****" + number.substring(number.length() - 4) : "";
        return new OperatorConfig(manager == null ? "" : manager.getSimOperatorName(),
                com.meituan.passport.R.drawable.passport_ic_chinamobile_security, masked);
    }

    @Override
    public void login(final Callback callback) {
        final String number = simNumber();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(number)) {
                callback.onFailure("no phone number on the SIM");
            } else {
                callback.onSuccess("carrier:" + Base64.encodeToString(number.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            }
        });
    }
}
