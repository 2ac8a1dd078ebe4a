/*
 * Measures how long the last network upload took and how many retries came before it, and writes
 * them as net_time and net_retry into a reported event. recordReportStartTime must be called
 * before recordReportEndTime, because the end call turns the stored start time into a duration.
 * onProcessData copies the pair only once a positive duration exists.
 */
package com.meituan.android.common.statistics.InnerDataBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkDelayBuilder extends BaseBuilder {

    private static final String LAST_REPORT_DURATION_STATICS_NAME = "net_time";
    private static final String REPORT_RETRY_TIMES_STATICS_NAME = "net_retry";

    private ReportTimeEntry mCurReportTimeEntry = null;

    private class ReportTimeEntry {
        public long mCurReportStartTime;
        public int mCurReportRetryTimes;
        public long mLastReportDuration;

        ReportTimeEntry() {
            mCurReportStartTime = 0 ;
            mCurReportRetryTimes = 0;
            mLastReportDuration = 0;
        }

        public void update(long startTime, boolean retry) {
            mCurReportStartTime = startTime;
            // -1 marks an upload still in flight, so onProcessData skips both fields until a valid
            // end time arrives.
            mLastReportDuration = -1;

            // Example: a first attempt followed by two retries gives a retry count of 2, and the
            // next non-retry start resets it to 0.
            if (retry) {
                mCurReportRetryTimes++;
            } else {
                mCurReportRetryTimes = 0;
            }
        }
    }

    public static NetworkDelayBuilder getInstance() {
        return NetworkDelayBuilder.Holder.instance;
    }

    private static class Holder {
        static NetworkDelayBuilder instance = new NetworkDelayBuilder();
    }

    @Override
    protected JSONObject onProcessData(JSONObject ev, JSONObject evs, JSONObject tags, long currentTimeMillis) {
        if (null == evs) {
            return null;
        }

        try {
            if (null != mCurReportTimeEntry
             && isValidTime(mCurReportTimeEntry.mLastReportDuration)) {
                evs.put(LAST_REPORT_DURATION_STATICS_NAME, mCurReportTimeEntry.mLastReportDuration);
                evs.put(REPORT_RETRY_TIMES_STATICS_NAME, mCurReportTimeEntry.mCurReportRetryTimes);
            }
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

    protected void recordReportStartTime(long startTime, boolean retry) {
        if (null == mCurReportTimeEntry) {
            mCurReportTimeEntry = new ReportTimeEntry();
        }

        mCurReportTimeEntry.update(startTime, retry);
    }

    protected void recordReportEndTime(long endTime) {
        // Example: start 5000 and end 5300 give a duration of 300. An end not later than the
        // start, or reporting switched off, leaves the -1 marker in place.
        if (checkIfNeedReport() &&
            isValidTime(endTime) &&
            null != mCurReportTimeEntry &&
            endTime > mCurReportTimeEntry.mCurReportStartTime) {

            mCurReportTimeEntry.mLastReportDuration = endTime - mCurReportTimeEntry.mCurReportStartTime;
        }
    }

    private boolean isValidTime(long time) {
        return time > 0 && time < Long.MAX_VALUE;
    }

}
