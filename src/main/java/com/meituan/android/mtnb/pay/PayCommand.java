/*
 * Starts a payment through the pay SDK with the page's pay token and trade number, and passes the
 * SDK's paid flag and message unchanged to the listener.
 */
package com.meituan.android.mtnb.pay;

import android.content.Context;

import com.example.paysdk.PaySdk;

/**
 * pay.go through the pay SDK.
 */
public class PayCommand extends AbstractPayCommand {

    @Override
    protected void doPay(String payToken, String tradeNumber, final Listener listener, Context context) {
        PaySdk.pay(context, payToken, tradeNumber, new PaySdk.Callback() {
            @Override
            public void onPayResult(boolean paid, String message) {
                listener.onPayResult(paid, message);
            }
        });
    }
}
