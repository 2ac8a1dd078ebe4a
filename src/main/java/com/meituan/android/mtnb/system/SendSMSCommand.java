/*
 * Opens the system messaging screen with recipients and text filled in from the page's arguments;
 * this code itself sends nothing.
 */
package com.meituan.android.mtnb.system;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.interfaces.JsNativeBridge;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.CommonResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;

/**
 * Open system message sending page with content filled.
 * <p/>
 * sample message:
 * {"content" : "to send text", "recipients" : "<phone number>"}
 */
class SendSMSCommand extends JsAbstractWebviewCodeCommand {

    @Override
    protected Object onExecute(CommandResponse result) {
        SmsMessage smsMessage = new Gson().fromJson(this.message.getArgs(), SmsMessage.class);
        CommonResponse response = new CommonResponse();
        // "success" only means the arguments parsed. sendSMS may still skip the screen for empty
        // fields or a missing bridge or activity.
        if (smsMessage != null) {
            sendSMS(smsMessage);
            response.message = "success";
        } else {
            response.message = "failed";
        }
        result.setCode(10);
        // Status is 0 for both outcomes, so only the message separates them.
        response.status = 0;
        return response;
    }

    private void sendSMS(SmsMessage message) {
        if (message == null || TextUtils.isEmpty(message.content) || TextUtils.isEmpty(message.recipients)) {
            return;
        }
        JsNativeBridge bridge = getJsBridge();
        if (bridge != null) {
            // ACTION_SENDTO with the smsto: scheme targets messaging apps. Recipients are appended
            // as given; for example "123" gives "smsto:123".
            Uri smsUri = Uri.parse("smsto:" + message.recipients);
            Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
            // "sms_body" is the extra messaging apps read for prefilled text.
            intent.putExtra("sms_body", message.content);
            Activity activity = bridge.getActivity();
            if (activity != null) {
                activity.startActivity(intent);
            }
        }
    }

    static class SmsMessage {
        String content;
        String recipients;
    }
}
