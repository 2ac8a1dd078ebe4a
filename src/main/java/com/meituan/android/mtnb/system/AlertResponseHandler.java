/*
 * Shows an alert for a code-10 result and answers the page only after the user clicks. The message
 * is rebuilt from the result data. The current activity shows it if it implements OnAlertListener;
 * otherwise the bridge's alert listener does. The click listener keeps the same CommandResponse,
 * swaps its data for a plain reply and sends it.
 */
package com.meituan.android.mtnb.system;

import android.app.Activity;
import android.content.DialogInterface;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.CommonResponse;
import com.meituan.android.mtnb.JsAbstractResponseHandler;
import com.meituan.android.mtnb.JsBridge;

public class AlertResponseHandler extends JsAbstractResponseHandler {

    public AlertResponseHandler(JsBridge bridge) {
        super(bridge);
    }

    @Override
    protected void onHanderResult(CommandResponse result) {
        if (result == null) {
            return;
        }
        if (result.getCode() == 10) {
            AlertMessage message = getDataInstance(result.getData(), AlertMessage.class);
            Activity activity = jsBridge.getActivity();
            // The activity path also needs a non-null message. A null message falls through to the
            // bridge's listener, which is then handed null.
            if (message != null && (activity != null && activity instanceof OnAlertListener)) {
                ((OnAlertListener) activity).onAlert(message, new DialogInterfaceImpl(result));
            } else {
                OnAlertListener alertListener = jsBridge.getAlertListener();
                // With no listener at all, nothing is shown and the page gets no reply.
                if (alertListener != null) {
                    alertListener.onAlert(message, new DialogInterfaceImpl(result));
                }
            }
        }
    }

    class DialogInterfaceImpl implements DialogInterface.OnClickListener {
        final CommandResponse result;

        DialogInterfaceImpl(CommandResponse result) {
            this.result = result;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            CommonResponse response = new CommonResponse();
            response.status = 0;
            response.message = "ok";
            // Replaces the alert message in the shared result, so the page receives status 0 and
            // "ok" rather than its own text.
            result.setData(response);
            jsBridge.jsResponseCallback(JsAbstractResponseHandler.getDataString(result));
        }
    }
}
