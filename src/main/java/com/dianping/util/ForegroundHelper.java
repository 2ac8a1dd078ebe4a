package com.dianping.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts services so that they may run from the background on API 26 and later: such a service is
 * started as a foreground service and must call {@link #startForeground(Service)} at once.
 */
public class ForegroundHelper {
    private static final String CHANNEL_ID = "foreground_service";

    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void startForeground(Service service) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "service", NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new Notification.Builder(service, CHANNEL_ID)
                .setSmallIcon(service.getApplicationInfo().icon)
                .build();
        try {
            service.startForeground(1, notification);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
