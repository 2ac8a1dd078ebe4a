/*
 * Android bound service that exposes IRemoteSSOService to other apps, answering getSSOInfo from
 * SSOInfoProvider with this service as the context. Each incoming transaction is first filtered by
 * the caller's UID: the first package name for that UID must pass
 * SSOSignatureVerifier.isTrustedPackage, otherwise onTransact returns false and nothing is
 * dispatched. On Android O and later the service also puts itself in the foreground with a
 * notification on its own channel.
 */
package com.meituan.passport.sso;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class RemoteSSOService extends Service {
    private IRemoteSSOService.Stub binder = new IRemoteSSOService.Stub() {
        @Override
        public SSOInfo getSSOInfo() throws RemoteException {
            return SSOInfoProvider.getSSOInfo(RemoteSSOService.this);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String callingPackage = null;
            // A UID may map to several packages, and only the first is checked; an unknown UID
            // gives null and the call is refused.
            String[] packagesForUid = RemoteSSOService.this.getPackageManager().getPackagesForUid(getCallingUid());
            if (packagesForUid != null && packagesForUid.length > 0) {
                callingPackage = packagesForUid[0];
            }
            // Short-circuit evaluation means super.onTransact, which does the actual dispatch,
            // runs only after both checks pass.
            return callingPackage != null
                    && SSOSignatureVerifier.isTrustedPackage(RemoteSSOService.this, callingPackage)
                    && super.onTransact(code, data, reply, flags);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Any Throwable from going into the foreground is caught, so service creation continues.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(-37201, buildNotification());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private Notification buildNotification() {
        // The class name serves as the channel id, so every call refers to the same channel.
        String channelId = this.getClass().getName();
        NotificationChannel notificationChannel = new NotificationChannel(channelId, "Passport_channel",
                NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(notificationChannel);
        }
        Notification.Builder builder = new Notification.Builder(this, channelId);
        builder.setContentTitle("");
        builder.setContentText("");
        return builder.build();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
