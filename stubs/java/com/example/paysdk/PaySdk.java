package com.example.paysdk;

import android.content.Context;

/**
 * Stand-in for the cashier / pay SDK, which can't be had here: every payment answers unpaid.
 */
public class PaySdk {

    public interface Callback {
        void onPayResult(boolean paid, String message);
    }

    public static void pay(Context context, String payToken, String tradeNumber, Callback callback) {
        callback.onPayResult(false, "unpaid: no pay service");
    }
}
