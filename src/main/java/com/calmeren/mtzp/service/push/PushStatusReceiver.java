/*
 * Logs every push status broadcast carrying the matching action. The status extra defaults to 1
 * when absent, and a value of 3 or 4 adds a second error log asking for push to be restarted.
 */
package com.calmeren.mtzp.service.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushStatusReceiver extends BroadcastReceiver {

    private static final String TAG = PushStatusReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.dianping.dpmtpush.RECEIVE_STATUS".equals(action)) {
            int status = intent.getIntExtra("status", 1);
            Log.e(TAG, "push status is " + status);
            if (status == 3 || status == 4) {
                Log.e(TAG, "请重新启动Push" + status);
            }
        }
    }
}
