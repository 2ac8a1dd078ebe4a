/*
 * Runs an asynchronous payment requested by the webview: onExecute parses a pay token, trade
 * number and handler id from the JSON args, then hands them to the subclass's doPay along with a
 * result Listener and the current Activity. The immediate reply is a plain status string, coded 11
 * when a precondition fails and 12 once payment has started. When the subclass later calls the
 * Listener, a new CommandResponse addressed to the stored handler id is built and pushed through
 * toNotify with code 10.
 */
package com.meituan.android.mtnb.pay;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.meituan.android.interfaces.JsNativeBridge;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;

/**
 * 实现通用app支付的抽象命令类。子类只需要实现抽象方法{@link #doPay(String, String, com.meituan.android.mtnb.pay.AbstractPayCommand.Listener, android.content.Context)}即可。
 */
public abstract class AbstractPayCommand extends JsAbstractWebviewCodeCommand {

    /**
     * Held in a field so the Listener, which may fire after onExecute returns, can still read the
     * handler id; a later successful parse on the same instance replaces it.
     */
    PayData payData;

    @Override
    protected Object onExecute(CommandResponse message) {
        JsNativeBridge jsBridge = getJsBridge();
        // Set first so every early return below leaves code 11, which PayResponseHandler does not
        // suppress and forwards when the webview matches.
        message.setCode(11);

        if (jsBridge == null) {
            return "jsBridge null";
        }

        try {
            payData = new Gson().fromJson(this.message.getArgs(), PayData.class);
        } catch (Exception e) {
        }

        if (payData == null) {
            return "payData null";
        }

        Activity activity = jsBridge.getActivity();
        if (activity == null) {
            return "activity null";
        }

        Listener listener = new Listener() {
            @Override
            public void onPayResult(boolean success, String data) {
                CommandResponse payMessage = new CommandResponse();
                PayResponse payResponse = new PayResponse();

                payMessage.setId(payData.getHandlerId());
                // Status starts at 1 and message carries the data on failure; on success status
                // becomes 0 and data carries the payload, e.g. onPayResult(false, "cancel") yields
                // status 1, message "cancel", data null.
                payResponse.setStatus(1);
                payMessage.setCode(10);

                if (success) {
                    payResponse.setStatus(0);
                    payResponse.setData(data);
                } else {
                    payResponse.setMessage(data);
                }

                AbstractPayCommand.this.toNotify(payMessage, payResponse);
            }
        };

        doPay(payData.getPayToken(), payData.getTradeNumber(), listener, activity);

        // Code 12 tells PayResponseHandler to drop this synchronous "paying" reply, so JavaScript
        // receives only the later result sent from the Listener.
        message.setCode(12);

        return "paying";
    }

    protected abstract void doPay(String payToken, String tradeNumber, Listener listener,
                                  Context context);

    public interface Listener {
        void onPayResult(boolean success, String data);
    }

    public static class PayData {
        long order;
        String url;
        String handlerId;
        String payToken;
        String tradeNumber;

        public long getOrder() {
            return order;
        }

        public void setOrder(long order) {
            this.order = order;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getHandlerId() {
            return handlerId;
        }

        public void setHandlerId(String handlerId) {
            this.handlerId = handlerId;
        }

        public String getPayToken() {
            return payToken;
        }

        public void setPayToken(String payToken) {
            this.payToken = payToken;
        }

        public String getTradeNumber() {
            return tradeNumber;
        }

        public void setTradeNumber(String tradeNumber) {
            this.tradeNumber = tradeNumber;
        }
    }

    public static class PayResponse {
        int status;
        String message;
        String data;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }
}
