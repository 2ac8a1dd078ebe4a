/*
 * Promotes a service to the foreground on Android O and later by posting a minimal notification on
 * its own channel. On older versions the call does nothing.
 */
package com.sankuai.common.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

/** Android O kills a background-started service that doesn't go to the foreground within seconds. */
public class ServiceForegroundHelper {

    private static final String CHANNEL_ID = "service_foreground";
    private static final int NOTIFICATION_ID = 0x5f1;

    public static void startForeground(Service service) {
        // Notification channels and this Builder constructor exist only from API 26, so older
        // versions return here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        try {
            NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel that already exists is allowed, so calling this on every start is
            // harmless; IMPORTANCE_MIN keeps the notification as quiet as the system allows.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_MIN));
            Notification notification = new Notification.Builder(service, CHANNEL_ID)
                    .setSmallIcon(service.getApplicationInfo().icon)
                    .build();
            // startForeground requires a nonzero notification id.
            service.startForeground(NOTIFICATION_ID, notification);
        } catch (Exception e) {
        }
    }
}
