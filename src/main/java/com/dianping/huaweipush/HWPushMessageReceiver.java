/*
 * Receives Huawei push callbacks: it records the device token, and parses each incoming payload
 * into a JSON message that is classed as expired, duplicate or new and reported with a status
 * code. New messages go to pass-through or notification handling according to their passthrough
 * flag. When a notification is opened, the first message in the extras supplies a URL to view and
 * is reported as clicked.
 */
package com.dianping.huaweipush;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.PushMessageManager;
import com.dianping.base.push.pushservice.PushTokenStore;
import com.dianping.base.push.pushservice.ReportRequestBuilder;
import com.dianping.base.push.pushservice.StatisticsReporter;
import com.dianping.base.push.pushservice.dp.impl3v8.PassThroughHandler;
import com.dianping.base.push.pushservice.util.TimeUtils;
import com.huawei.hms.support.api.push.PushReceiver;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

public class HWPushMessageReceiver extends PushReceiver {

    /**
     * 获取华为push token
     */
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        if (TextUtils.isEmpty(token)) {
            HuaweiPushLog.debug("token is null, return");
            return;
        }
        HuaweiPushLog.debug("token received: " + token);
        // 4 is the same Huawei channel number that onPushMsg writes into pushchannel.
        PushTokenStore.onTokenReceived(context, 4 ,token);
    }

    /**
     * 处理收到的透传消息和通知消息
     */
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        HuaweiPushLog.debug("push msg received");
        try {
            String strMsg = new String(msg, "UTF-8");
            HuaweiPushLog.debug("msg = " + strMsg);
            JSONObject obj = new JSONObject(strMsg);
            // getString throws when pushmsgid is missing, so such a payload ends in the catch
            // below, where it is logged and never reported.
            String msgId = obj.getString("pushmsgid");
            // A missing or zero expired field means the expiry check below never applies.
            long expired = obj.optLong("expired", 0);
            int status;
            // 4: Huawei push channel
            obj.put("pushchannel", 4);
            // Expiry is tested first, so an expired message is reported as 103 even if it was also
            // seen before, and isDuplicate is never consulted for it.
            if(expired != 0 && expired <= TimeUtils.getCurrentTime(context)) {
                // expired
                status = 103;
            } else if (PushMessageManager.getInstance(context).isDuplicate(msgId)) {
                // duplicate
                status = 102;
            } else {
                int isPT = obj.optInt("passthrough", 0);
                if(isPT == 1) {
                    PassThroughHandler.handle(context, obj);
                    PushMessageManager.getInstance(context).markReceived(msgId);
                } else {
                    PushMessageManager.getInstance(context).handleNotification(obj);
                }
                // received
                status = 101;
            }
            reportStatus(context, status, obj);
        } catch (UnsupportedEncodingException e) {
            HuaweiPushLog.error("onPushMsg", e);
        } catch (Exception e) {
            HuaweiPushLog.error("onPushMsg", e);
        }

        return false;
    }

    /**
     * 搜集通知/透传的点击率
     */
    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        HuaweiPushLog.debug("onEvent");
        if (Event.NOTIFICATION_OPENED.equals(event)) {
            HuaweiPushLog.debug("NOTIFICATION_OPENED");
            try {
                // Only the first element of the pushMsg JSON array is used; a malformed value
                // lands in the catch, so no click is reported.
                String message = extras.getString("pushMsg");
                JSONArray array = new JSONArray(message);
                JSONObject obj = (JSONObject) array.get(0);
                String url = obj.optString("url");
                if(!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    // FLAG_ACTIVITY_NEW_TASK is needed to start an Activity from a context that is
                    // not itself an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                // clicked
                reportStatus(context, 201, obj);
            } catch (Exception e) {
                HuaweiPushLog.error("sendStatisticsLog", e);
            }
        }
        super.onEvent(context, event, extras);
    }

    /**
     * 上报消息状态
     */
    private void reportStatus(Context context, int status, JSONObject message) {
        JSONObject paramsObj = new JSONObject();
        try {
            paramsObj.put("groupid", message.optString("groupid", ""));
            paramsObj.put("pushmsgid", message.optString("pushmsgid", ""));
            // Falls back to 4, the Huawei channel, when pushchannel is absent, as it can be for
            // messages taken from the onEvent extras.
            paramsObj.put("type", message.optInt("pushchannel", 4));
        } catch (Exception e) {
            HuaweiPushLog.error("paramsObj", e);
        }
        // The request is built and sent even if filling paramsObj failed, carrying whatever fields
        // were put before the failure.
        String req = ReportRequestBuilder.build(context, status, paramsObj);
        StatisticsReporter.getInstance(context).send(req);
    }
}
