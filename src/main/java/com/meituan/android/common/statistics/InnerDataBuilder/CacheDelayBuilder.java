/*
 * Adds two statistics to each event's evs object: "cache_time", the milliseconds between the
 * event's "tm" and now, and "valid_ct", a flag that is true only when the event's "msid" is the
 * current session and no system time or time zone change was seen during that session. The shared
 * instance registers a broadcast receiver when it is first created. On a clock or zone change the
 * receiver records the then-current session id and marks SNTP time as unsynchronized, which turns
 * "valid_ct" false for later events of that session.
 */
package com.meituan.android.common.statistics.InnerDataBuilder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.meituan.android.common.statistics.session.SessionManager;
import com.meituan.android.common.statistics.utils.SntpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheDelayBuilder extends BaseBuilder {

    private static final String REPORT_VALID_SESSION_STATUS_STATICS_NAME = "valid_ct";
    private static final String REPORT_CACHE_TIME_STATICS_NAME = "cache_time";

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully initialised
     * instance to other threads.
     */
    private static volatile CacheDelayBuilder mSelfInstance = null;

    private String mInvalidSessionIdForReport = null;

    private IntentFilter mIntentFilter;
    private TimeChangeReceiver mTimeChangeReceiver;

    /**
     * 获取CacheDelayBuilder的实例
     */
    public static CacheDelayBuilder getInstance(Context context) {
        if (mSelfInstance == null) {
            synchronized (CacheDelayBuilder.class) {
                if (mSelfInstance == null) {
                    // The receiver is registered before the instance is published, so no caller
                    // gets an instance that misses time changes; a null context leaves it
                    // unregistered, and later calls never retry.
                    CacheDelayBuilder instance = new CacheDelayBuilder();
                    instance.init(context);
                    mSelfInstance = instance;
                }
            }
        }

        return mSelfInstance;
    }

    private void init(Context context) {
        if (context != null) {
            registerDateTimeChange(context);
        }
    }

    @Override
    protected JSONObject onProcessData(JSONObject ev, JSONObject evs, JSONObject tags, long currentTimeMillis) {
        if (null == evs) {
            return null;
        }

        try {
            // A missing "tm" throws here, so neither key is added and evs is returned as it was.
            // Example: a tm of 1000 and a now of 1500 give a cache_time of "500".
            long eventTime = ev.getLong("tm");
            long nowTime = System.currentTimeMillis();
            if (isValidTime(nowTime)) {
                evs.put(REPORT_CACHE_TIME_STATICS_NAME, String.valueOf(nowTime - eventTime));
            }

            String msid = tags.getString("msid");
            boolean checkSessionIsInvalidForReport = checkSessionIsInvalidForReport(msid);

            evs.put(REPORT_VALID_SESSION_STATUS_STATICS_NAME, checkSessionIsInvalidForReport);


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        }

        return evs;
    }

    @Override
    protected boolean checkIfNeedReport() {
        return mNeedReport;
    }

    /**
     * Skips cache_time when the clock reads zero or a negative value.
     */
    private boolean isValidTime(long time) {
        return time > 0 && time < Long.MAX_VALUE;
    }

    private boolean checkSessionIsInvalidForReport(String sessionid) {
        Context context = getContext();
        //没有初始化
        if (context == null) {
            return false;
        }

        if (TextUtils.isEmpty(sessionid)) {
            return false;
        }

        boolean isCurrentSessionid = sessionid.equals(SessionManager.getSession());

        if (isCurrentSessionid == false) {
            return false;
        }

        // Once the receiver has recorded this session id, its events report false until
        // SessionManager returns a different session id.
        return !sessionid.equals(mInvalidSessionIdForReport);
    }

    private void registerDateTimeChange(Context context) {
        try {
            if (null == mIntentFilter && null != context) {
                mIntentFilter = new IntentFilter();
                mIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);

                mTimeChangeReceiver = new TimeChangeReceiver();
                context.registerReceiver(mTimeChangeReceiver, mIntentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class TimeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                // No break here: a time zone change falls through and is handled the same way as a
                // time change.
                case Intent.ACTION_TIMEZONE_CHANGED: {
                }
                case Intent.ACTION_TIME_CHANGED: {
                    if (null != context) {
                        mInvalidSessionIdForReport = SessionManager.getSession();
                        SntpUtil.setTimeSynchronized(false);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }
}
