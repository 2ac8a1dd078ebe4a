/*
 * Shows a text-input prompt for a code-10 result and answers the page with the button pressed and
 * the entered text. The current activity shows it when it implements OnPromptListener; otherwise
 * the bridge's prompt listener does. Both buttons read the text from that same listener through
 * onGetPromptMessage at click time, then pass it with the shared result to handleJsResponse.
 */
package com.meituan.android.mtnb.system;

import android.app.Activity;
import android.content.DialogInterface;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractResponseHandler;
import com.meituan.android.mtnb.JsBridge;

public class PromptResponseHandler extends JsAbstractResponseHandler {

    public PromptResponseHandler(JsBridge bridge) {
        super(bridge);
    }

    @Override
    protected void onHanderResult(final CommandResponse result) {
        if (result == null) {
            return;
        }
        if (result.getCode() == 10) {
            final PromptMessage message = getDataInstance(result.getData(), PromptMessage.class);
            Activity activity = jsBridge.getActivity();
            if (activity != null && activity instanceof OnPromptListener) {
                // Kept as a final local so the anonymous click listeners can call back into it for
                // the text.
                final OnPromptListener listener = (OnPromptListener) activity;
                ((OnPromptListener) activity).onPrompt(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is fetched when the button is pressed, not when the prompt
                        // opens, so it reflects the listener's state at that moment.
                        handleJsResponse(true, listener.onGetPromptMessage(), result);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel also sends the text, with ret false.
                        handleJsResponse(false, listener.onGetPromptMessage(), result);
                    }
                });
            } else {
                final OnPromptListener listener = jsBridge.getOnPromptListener();
                // No listener means no prompt and no reply to the page.
                if (listener != null) {
                    listener.onPrompt(message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleJsResponse(true, listener.onGetPromptMessage(), result);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleJsResponse(false, listener.onGetPromptMessage(), result);
                        }
                    });
                }
            }
        }
    }

    /**
     * Status 0 and message "ok" are the same for both buttons. Only ret tells confirm (true) from
     * cancel (false).
     */
    private void handleJsResponse(boolean ok, String text, CommandResponse result) {
        PromptResponse response = new PromptResponse();
        response.status = 0;
        response.message = "ok";
        ResponseData data = new ResponseData();
        data.ret = ok;
        data.text = text;
        response.data = data;
        result.setData(response);
        jsBridge.jsResponseCallback(getDataString(result));
    }

    class PromptResponse {
        int status;
        String message;
        ResponseData data;
    }

    class ResponseData {
        boolean ret;
        String text;
    }
}
