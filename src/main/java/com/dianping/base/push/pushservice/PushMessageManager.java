package com.dianping.base.push.pushservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows push messages as notifications and remembers the ids of the last 50 messages, so that a
 * message that comes twice is shown once.
 */
public class PushMessageManager {
    private static final String CHANNEL_ID = "push";
    private static PushMessageManager instance;

    private final Context context;
    private final SharedPreferences prefs;

    private PushMessageManager(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("dppush", Context.MODE_PRIVATE);
    }

    public static synchronized PushMessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushMessageManager(context);
        }
        return instance;
    }

    private List<String> receivedIds() {
        String s = prefs.getString("received_ids", "");
        return s.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(s.split(",")));
    }

    public synchronized boolean isDuplicate(String msgId) {
        return receivedIds().contains(msgId);
    }

    public synchronized void markReceived(String msgId) {
        List<String> ids = receivedIds();
        if (ids.contains(msgId)) {
            return;
        }
        ids.add(msgId);
        while (ids.size() > 50) {
            ids.remove(0);
        }
        prefs.edit().putString("received_ids", TextUtils.join(",", ids)).apply();
    }

    /**
     * Message fields: pushmsgid, title (else the config's title), content, url (else the config's
     * default URI) opened when the notification is tapped.
     */
    public void handleNotification(JSONObject message) {
        String msgId = message.optString("pushmsgid");
        markReceived(msgId);
        PushServiceConfig config = PushService.config();
        String title = message.optString("title", config != null ? config.getNotificationTitle() : "");
        String url = message.optString("url", config != null ? config.getDefaultUri() : "");
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(message.optString("content"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, msgId.hashCode(), open, PendingIntent.FLAG_UPDATE_CURRENT));
        if (config != null) {
            builder.setSmallIcon(config.getSmallIcon() != 0 ? config.getSmallIcon() : context.getApplicationInfo().icon);
            builder.setDefaults(config.getNotificationDefaults());
            if (config.getAccentColor() != 0) {
                builder.setColor(context.getResources().getColor(config.getAccentColor()));
            }
        } else {
            builder.setSmallIcon(context.getApplicationInfo().icon);
        }
        Notification notification = builder.build();
        nm.notify(msgId.hashCode(), notification);
    }
}
