package com.meituan.android.common.unionid.oneid.util;

import android.content.Context;

import com.meituan.android.walle.WalleChannelReader;

import java.util.Calendar;

public class AppUtil {

    /** True when the time lies on an earlier day than today (or in the future): a daily task is due again. */
    public static boolean checkOverdue(long time) {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return time < midnight.getTimeInMillis() || time > System.currentTimeMillis();
    }

    /** The distribution channel written into the APK, or "" without one. */
    public static String getChannel(Context context) {
        String channel = WalleChannelReader.getChannel(context);
        return channel == null ? "" : channel;
    }
}
