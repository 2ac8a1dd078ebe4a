/*
 * Times a module's load through the fetch_js, request and painting stages and reports them to a
 * MonitorConfig service. start opens an event under mPageName. Step methods record each step id
 * once per cycle through addEvent, which calls start first if needed. Success and failure methods
 * send pv4 records carrying elapsed milliseconds. Failures and painting completion call reset,
 * which clears the steps and switches mPageName to a "/refresh/" form for later cycles.
 */
package com.dianping.picassomodule.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.monitor.impl.MonitorConfig;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.time.TimeProvider;

import java.util.HashSet;
import java.util.Set;

public final class PMPerformanceMonitor {

    private static final String CAT_MONITOR_TAG = "picassomodule.stat";
    private static final String EVENT_FETCH_JS = "fetch_js";
    private static final String EVENT_REQUEST = "request";
    private static final String EVENT_PAINTING = "painting";

    private static final int CODE_SUCCESS = 200;
    private static final int CODE_FAIL = 400;
    private static final int CODE_FETCH_MODULE_JS_FAIL = 1001;
    private static final int CODE_REQUEST_FAIL = 1002;
    private static final int CODE_PAINTING_FAIL = 1003;
    private static final int CODE_FETCH_JS_FAIL = 1004;

    private static final int STEP_FETCH_MODULE_JS_SUCCESS = 1;
    private static final int STEP_REQUEST_START = 2;
    private static final int STEP_REQUEST_SUCCESS = 3;
    private static final int STEP_PAINTING_START = 4;
    private static final int STEP_PAINTING_FINISH = 5;
    private static final int STEP_FETCH_JS_START = 6;
    private static final int STEP_FETCH_JS_SUCCESS = 7;

    /**
     * A value of -1 means "not started". The sendPV overloads report 0 elapsed for any start time
     * that is not positive.
     */
    private long mStartTimeMs = -1;
    private boolean mHasStarted = false;
    private long mRequestStartTimeMs = -1;
    private long mPaintingStartTimeMs = -1;

    private DefaultMonitorService mService;
    private String mPageName;
    private String mPicassoJsName;

    /**
     * mSteps holds the step ids already sent in the current cycle and is emptied by reset.
     * mRequestUrls is never cleared, so a URL stays known for the monitor's whole life.
     */
    private Set<Integer> mSteps = new HashSet<Integer>();
    private Set<String> mRequestUrls = new HashSet<String>();

    public PMPerformanceMonitor(Context context, String picassoJsName) {
        mPicassoJsName = picassoJsName;
        mPageName = CAT_MONITOR_TAG + "/" + mPicassoJsName;
        // Picks app id 10 for one specific package name and 1 for any other.
        int appId = "com.sankuai.meituan".equals(context.getPackageName()) ? 10 : 1;
        // Passes the application context, so the service holds that context rather than the
        // caller's.
        mService = new DefaultMonitorService(context.getApplicationContext(), appId);
    }

    public void start() {
        mStartTimeMs = TimeProvider.currentTimeMillis();
        mService.startEvent(mPageName);
        mHasStarted = true;
    }

    public void fetchModuleJsSuccess() {
        addEvent(STEP_FETCH_MODULE_JS_SUCCESS);
        sendPV(EVENT_FETCH_JS, CODE_SUCCESS, null, mStartTimeMs);
    }

    public void fetchModuleJsFail() {
        sendPV(CODE_FETCH_MODULE_JS_FAIL, null);
        sendPV(EVENT_FETCH_JS, CODE_FAIL, null, mStartTimeMs);
        reset();
    }

    public void requestStart(String url) {
        // A URL that has been requested before begins a fresh cycle: reset, then start. For
        // example, requestStart("a") twice restarts the clock on the second call and reports under
        // the refresh page name.
        if (mRequestUrls.contains(url)) {
            reset();
            start();
        } else {
            mRequestUrls.add(url);
        }
        mRequestStartTimeMs = TimeProvider.currentTimeMillis();
        addEvent(STEP_REQUEST_START);
    }

    public void requestSuccess(String url) {
        addEvent(STEP_REQUEST_SUCCESS);
        sendPV(EVENT_REQUEST, CODE_SUCCESS, url, mRequestStartTimeMs);
        mRequestStartTimeMs = -1;
    }

    public void requestFail(String url) {
        sendPV(CODE_REQUEST_FAIL, url);
        sendPV(EVENT_REQUEST, CODE_FAIL, url, mRequestStartTimeMs);
        mRequestStartTimeMs = -1;
        reset();
    }

    public void fetchJsStart() {
        addEvent(STEP_FETCH_JS_START);
    }

    public void fetchJsSuccess() {
        addEvent(STEP_FETCH_JS_SUCCESS);
    }

    public void fetchJsFail() {
        sendPV(CODE_FETCH_JS_FAIL, null);
        reset();
    }

    public void paintingStart() {
        mPaintingStartTimeMs = TimeProvider.currentTimeMillis();
        addEvent(STEP_PAINTING_START);
    }

    public void paintingSuccess() {
        // sendEvent closes the event opened by start, but only when STEP_PAINTING_FINISH is new
        // for this cycle.
        if (addEvent(STEP_PAINTING_FINISH)) {
            mService.sendEvent(mPageName);
        }
        // Two records are sent. One goes under mPageName, timed from mStartTimeMs. The other goes
        // under the painting stage name, timed from mPaintingStartTimeMs.
        sendPV(CODE_SUCCESS, null);
        sendPV(EVENT_PAINTING, CODE_SUCCESS, null, mPaintingStartTimeMs);
        mPaintingStartTimeMs = -1;
        reset();
    }

    public void paintingFail(String errorMsg) {
        if (addEvent(STEP_PAINTING_FINISH)) {
            mService.sendEvent(mPageName);
        }
        sendPV(CODE_PAINTING_FAIL, errorMsg);
        sendPV(EVENT_PAINTING, CODE_FAIL, errorMsg, mPaintingStartTimeMs);
        mPaintingStartTimeMs = -1;
        reset();
    }


    /**
     * Returns true only when the step had not been recorded in this cycle. Repeat calls send
     * nothing and return false.
     */
    private boolean addEvent(int step) {
        if (!mHasStarted) {
            start();
        }

        boolean toReturn = false;
        if (!mSteps.contains(step)) {
            mService.addEvent(mPageName, step);
            mSteps.add(step);
            toReturn = true;
        }

        return toReturn;
    }

    /**
     * Keeps mRequestUrls and the request and painting start times.
     */
    private void reset() {
        mPageName = CAT_MONITOR_TAG + "/refresh/" + mPicassoJsName;
        mHasStarted = false;
        mStartTimeMs = -1;
        mSteps.clear();
    }

    private void sendPV(int code, String msg) {
        // Elapsed time is now minus start, truncated to int. For example, start 1000 and now 1250
        // gives 250.
        long timeMs = mStartTimeMs > 0 ? (int) (TimeProvider.currentTimeMillis() - mStartTimeMs) : 0;
        mService.pv4(TimeProvider.currentTimeMillis(), mPageName, 0, 0, code, 0, 0, (int) timeMs, null, msg, 100);
    }

    private void sendPV(String info , int code, String msg, long startTimeMs) {
        // For example, info "request" with js name "x" gives "picassomodule.stat/request/x".
        String pageName = CAT_MONITOR_TAG + "/" + info + "/" + mPicassoJsName;
        long timeMs = startTimeMs > 0 ? (int) (TimeProvider.currentTimeMillis() - startTimeMs) : 0;
        mService.pv4(TimeProvider.currentTimeMillis(), pageName, 0, 0, code, 0, 0, (int) timeMs, null, msg, 100);
    }


    private static class DefaultMonitorService extends MonitorConfig {

        private String mUnionId = "";

        public DefaultMonitorService(Context context, int appId) {
            super(context, appId);
        }

        @Override
        protected String getUnionid() {
            // Fetches the id lazily and asks again on each call while it is empty. A null result
            // is returned as "".
            if (TextUtils.isEmpty(mUnionId)) {
                mUnionId = Statistics.getUnionId();
            }
            return mUnionId == null ? "" : mUnionId;
        }
    }

    /**
     * Its six methods pair with fetchJsStart/Success/Fail and requestStart/Success/Fail above.
     */
    public interface RequestCallback {
        void onFetchJsStart();
        void onFetchJsSuccess();
        void onFetchJsFail();
        void onRequestStart(String url);
        void onRequestSuccess(String url);
        void onRequestFail(String url);
    }
}
