/*
 * Shows a two-button confirm dialog for a code-10 result and answers the page with which button
 * was pressed. The current activity shows it when it implements OnConfirmListener; otherwise the
 * bridge's confirm listener does. Each path passes two click listeners, the first for confirm and
 * the second for cancel, both holding the same result. handleJsCallback then turns the choice into
 * the reply.
 */
package com.meituan.android.mtnb.system;

import android.app.Activity;
import android.content.DialogInterface;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractResponseHandler;
import com.meituan.android.mtnb.JsBridge;

public class ConfirmResponseHandler extends JsAbstractResponseHandler {

    public ConfirmResponseHandler(JsBridge bridge) {
        super(bridge);
    }

    @Override
    protected void onHanderResult(final CommandResponse result) {
        if (result == null) {
            return;
        }
        if (result.getCode() == 10) {
            final ConfirmMessage message = getDataInstance(result.getData(), ConfirmMessage.class);
            Activity activity = jsBridge.getActivity();
            // No null check on message here, so a null message still goes to the activity.
            if (activity != null && activity instanceof OnConfirmListener) {
                ((OnConfirmListener) activity).onConfirm(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleJsCallback(true, result);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleJsCallback(false, result);
                    }
                });
            } else {
                OnConfirmListener confirmListener = jsBridge.getConfirmListener();
                // With no listener the dialog is never shown and the page gets no reply.
                if (confirmListener != null) {
                    confirmListener.onConfirm(message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleJsCallback(true, result);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleJsCallback(false, result);
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds the reply from the choice: true gives message "ok" and ret true, false gives "cancel"
     * and ret false, with status 0 either way. It then replaces the result's data and sends it.
     */
    private void handleJsCallback(boolean ret, CommandResponse result) {
        ConfirmResponse response = new ConfirmResponse();
        response.status = 0;
        response.message = ret ? "ok" : "cancel";
        Confirm confirm = new Confirm();
        confirm.ret = ret;
        response.data = confirm;
        result.setData(response);
        jsBridge.jsResponseCallback(getDataString(result));
    }

    class Confirm {
        boolean ret;
    }

    class ConfirmResponse {
        int status;
        String message;
        Confirm data;
    }
}
