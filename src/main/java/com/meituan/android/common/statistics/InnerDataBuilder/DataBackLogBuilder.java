/*
 * Reports how many cached events remain in the database, as log_num, at most once per overdue
 * period. fetchDataBackLogCount must run first, because it reads the count and sets
 * isDataAvailable. checkIfNeedReport then allows the report, and onProcessData writes the count
 * and saves the report time to shared preferences. Saving that time also turns mNeedReport off.
 */
package com.meituan.android.common.statistics.InnerDataBuilder;

import android.content.Context;

import com.meituan.android.common.statistics.cache.CacheFactory;
import com.meituan.android.common.statistics.cache.ICacheHandler;
import com.meituan.android.common.statistics.utils.DateTimeUtils;
import com.meituan.android.common.statistics.utils.SharedPreferencesHelper;
import com.meituan.android.common.unionid.oneid.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DataBackLogBuilder extends BaseBuilder {

    private static final String LAST_DATA_BACK_LOG_STATICS_NAME = "log_num";

    /**
     * Count captured by the last successful fetch; stays 0 until then.
     */
    private int mDataBackLogCount = 0;
    /**
     * Volatile, so a fetch on one thread is visible to checkIfNeedReport on another.
     */
    private volatile boolean isDataAvailable = false;

    private static class Holder {
        static DataBackLogBuilder instance = new DataBackLogBuilder();
    }

    protected static DataBackLogBuilder getInstance() {
        return Holder.instance;
    }


    /**
     * 从数据库缓存中查询积压的数据数量
     */
    protected void fetchDataBackLogCount(final Context context) {
        synchronized (this) {
            if (context == null || mNeedReport == false) {
                return;
            }

            // When the last report is not yet overdue, the builder switches itself off, so later
            // fetches return at once without querying the database.
            if (!checkDateOverDue(context)) {
                mNeedReport = false;
                return;
            }

            try {
                ICacheHandler cacheHandler = CacheFactory.getDBCacheHandler(context);

                if (cacheHandler != null) {
                    // Passes today's midnight time to the handler's count query; a null handler
                    // leaves the data unavailable.
                    mDataBackLogCount = cacheHandler.getCount(DateTimeUtils.getMidNightTime());
                    isDataAvailable = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public boolean checkIfNeedReport() {
        return getContext() != null && mNeedReport &&
               isDataAvailable && checkDateOverDue(getContext());
    }

    /**
     * 根据上次上报时间判断是否已过期
     *
     * @return 如果到过期时间，才算上报
     */
    private boolean checkDateOverDue(Context context) {
        if (context == null) {
            return false;
        }

        long lastReportDateTime = SharedPreferencesHelper.getInstance(context).getDataBackLogReportTime();

        // A stored time of zero or less means no report was ever saved, so the first check always
        // counts as overdue.
        return lastReportDateTime <= 0 ? true : AppUtil.checkOverdue(lastReportDateTime);
    }

    @Override
    protected JSONObject onProcessData(JSONObject ev, JSONObject evs, JSONObject tags, long currentTimeMillis) {
        if (null == evs) {
            return null;
        }

        try {
            evs.put(LAST_DATA_BACK_LOG_STATICS_NAME, mDataBackLogCount);

            updateReportDate();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return evs;
    }

    private void updateReportDate() {
        if (getContext() != null) {
            SharedPreferencesHelper.getInstance(getContext()).saveDataBackLogReportTime(System.currentTimeMillis());
        }

        // Clearing the flag makes the next fetch return early until it is set again.
        mNeedReport = false;
    }

}
