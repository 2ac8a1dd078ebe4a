/*
 * Keeps one shared set of page measurements in a ReportTags object and turns it into metric
 * reports when a page finishes. init stores the config and device details, and callers then fill
 * the tags through setPageInfo, setFmpResult, setLayoutFmp, addRoute and the other setters.
 * finishPage sends a page-exit report, which goes out only when canReport passes, then always
 * sends a status report, and finally sets statusCode to -1. Both reports return early until init
 * has stored a config. The instance, the listener list and the isOnline flag are static; when
 * isOnline is false, every metric key gets the _TEST suffix.
 */
package com.meituan.android.fmp;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.monitor.MonitorUtils;
import com.dianping.monitor.impl.MetricMonitor;
import com.meituan.android.fmp.bean.ReportTags;
import com.meituan.android.fmp.horn.FmpHornConfig;
import com.meituan.android.fmp.open.FmpListener;
import com.meituan.android.fmp.utils.FmpUtils;
import com.meituan.hotel.android.hplus.diagnoseTool.picasso.PicassoDiagnoser;
import com.meituan.hotel.android.hplus.fmplog.FmpLog;
import com.meituan.metrics.util.TimeUtil;
import com.sankuai.common.utils.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class FmpManager {

    private static final String TAG = FmpManager.class.getSimpleName();

    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    private static FmpManager instance = null;

    /**
     * Starts true and is replaced in init by FmpUtils.shouldReportFmp; false switches every metric
     * key to its _TEST form.
     */
    private static boolean isOnline = true;

    /**
     * Static, so it is shared by all callers; filled by addFmpListener only when the SDK and open
     * API switches are on.
     */
    private static List<FmpListener> listeners = new ArrayList<>();

    private Context context;
    private int bizId;
    /**
     * Holds the current page's measurements; reset clears it, and every report builder reads it.
     */
    private ReportTags reportTags = new ReportTags();
    private String appVersion = "";
    private String deviceModel = "";
    private String osVersion = "";

    /**
     * Counts addRoute calls; cold start values are only added while it is below 5, and reset does
     * not clear it.
     */
    private int routeCount;

    private String locatedCity = "";

    /**
     * -1 after finishPage, 0 when no error has been set, and any value of 200 or more counts as a
     * failure in reportFailure.
     */
    private int statusCode;

    private FmpConfig config;
    /**
     * When true, canReport also needs a verification value and addFmpTags sends it; reset puts it
     * back to false.
     */
    private boolean verificationEnabled = false;

    private FmpManager() {
    }

    /**
     * Example: online gives FMP_Android, offline gives FMP_Android_TEST; the three keys below
     * follow the same rule.
     */
    private String getFmpKey() {
        return "FMP_Android" + (isOnline ? "" : "_TEST");
    }

    private String getFmpRateKey() {
        return "FMP_Rate_Android" + (isOnline ? "" : "_TEST");
    }

    private String getFmpVerificationKey() {
        return "FMP_VERIFICATION_Android" + (isOnline ? "" : "_TEST");
    }

    private String getColdStartKey() {
        return "ColdStart_Android" + (isOnline ? "" : "_TEST");
    }

    public static FmpManager getInstance() {
        if (instance == null) {
            instance = new FmpManager();
        }
        return instance;
    }

    /**
     * Ignores a null config or one without a context, and keeps the application context rather
     * than the passed one; the device model has spaces replaced, so "Pixel 3" becomes "Pixel_3".
     */
    public void init(final FmpConfig config) {
        if (config == null || (config != null && config.getContext() == null)) {
            return;
        }
        this.config = config;
        this.context = config.getContext().getApplicationContext();
        this.bizId = config.getBizId();
        this.appVersion = MonitorUtils.getAppVersion(context) + "";
        if (!TextUtils.isEmpty(MonitorUtils.getDeviceModel())) {
            this.deviceModel = MonitorUtils.getDeviceModel().replace(' ', '_');
        }
        this.osVersion = MonitorUtils.getOsVersion();
        this.locatedCity = config.getLocatedCity();

        // Decides for the rest of the process whether metric keys carry the _TEST suffix.
        isOnline = FmpUtils.shouldReportFmp(config);
    }

    /**
     * Clears only the page tags and the verification flag; routeCount, statusCode and
     * coldStartBaseTime keep their values.
     */
    public void reset() {
        if (reportTags != null) {
            reportTags.reset();
        }
        verificationEnabled = false;
    }

    /**
     * Stores the result for the next finishPage; an fmp above 8000 asks for status 302, which
     * setStatusCode only accepts if the current code is 0 or -1.
     */
    public void setFmpResult(Activity activity, String mFmpTestTerminateType, float fmp, long fmpTimestamp) {
        if (activity == null || activity.getClass() == null || reportTags == null) {
            return;
        }
        reportTags.mFmpTestTerminateType = mFmpTestTerminateType;
        reportTags.fmp = fmp;
        reportTags.fmpTimestamp = fmpTimestamp;

        Log.d("fmpTime", reportTags.page + ":" + fmp);
        if (fmp > 8000) {
            FmpManager.getInstance().setStatusCode(302);
        }
    }

    /**
     * Fills the page name, network type, page type and intent data URI that addBaseTags later
     * sends as tags.
     */
    public void setPageInfo(Activity activity) {
        reportTags.page = activity.getClass().getName();
        reportTags.networkType = FmpUtils.getNetworkType(activity);
        reportTags.pageType = FmpUtils.getPageType(reportTags.page);
        reportTags.urlScheme = getUrlScheme(activity);

    }

    /**
     * A status of -1 marks a page that is already finished, so a second call sends nothing until
     * setStatusCode(0) or another code is set.
     */
    public void finishPage() {
        if (statusCode != -1) {
            reportPageExit();
            reportFailure();
        }
        statusCode = -1;
    }

    private void reportPageExit() {
        if (canReport()) {
            reportFmp();
            //自定义上报接口
            notifyListeners();
            //fmpLog
            FmpLog.logEvent(reportTags.page, reportTags.fmp, System.currentTimeMillis());
        }

        // Runs even when canReport fails, so the diagnoser sees every page exit; it gets 0 when
        // there are no tags.
        if (PicassoDiagnoser.isEnabled()) {
            PicassoDiagnoser.getInstance().onDiagnoseEnd("page_exit", reportTags != null ? reportTags.fmp : 0);
        }
    }

    /**
     * Example: with a stored fmp of 1200 and verification off it passes; an fmp of 0 or 8000, or
     * no config yet, blocks the report.
     */
    private boolean canReport() {
        return config != null
                && reportTags != null
                && reportTags.hasFmp()
                && (reportTags.hasFmpVerification() || !verificationEnabled)
                && reportTags.fmp < 8000
                && reportTags.fmp > 0;
    }

    /**
     * Sends the report only when the remote CAT switch is on; tags are added in order: base, FMP
     * values, then cold start.
     */
    private void reportFmp() {
        if (FmpHornConfig.isCatReportEnabled()) {
            MetricMonitor monitor = new MetricMonitor(bizId, context, config.getEnvironment());

            addBaseTags(monitor);

            addFmpTags(monitor);

            addColdStartTags(monitor);

            monitor.send();
        }
    }

    /**
     * Numbers are sent as strings, for example a layout time of 950.0 becomes "950.0"; page custom
     * tags come first, then tags bound to the current activity.
     */
    private void addBaseTags(MetricMonitor monitor) {
        monitor.addTag("appVersion", appVersion);
        monitor.addTag("model", deviceModel);
        monitor.addTag("osVersion", osVersion);
        monitor.addTag("page", reportTags.page);
        monitor.addTag("networkType", reportTags.networkType);
        monitor.addTag("FMPTestTerminateType", reportTags.mFmpTestTerminateType);
        monitor.addTag("pageType", reportTags.pageType);
        monitor.addTag("locatedCityName", locatedCity);
        monitor.addTag("URLScheme", reportTags.urlScheme);

        monitor.addTag("FSTime", String.valueOf(reportTags.fmpTimeByLayout));
        monitor.addTag("FMP_NODE_COUNT", String.valueOf(reportTags.nodeCountByLayout));
        monitor.addTag("InteractionTime", String.valueOf(reportTags.fmpTimeByInteraction));
        monitor.addTag("INTERACTION_NODE_COUNT", String.valueOf(reportTags.nodeCountByInteraction));
        monitor.addTag("reachFmpStage", reportTags.reachFmpStage);
        for (Map.Entry<String, String> item : reportTags.customTags.entrySet()) {
            monitor.addTag(item.getKey(), item.getValue());
        }
        addCustomTags(monitor);
    }

    /**
     * Adds a tag only when the activity it was registered with is the same object as FmpMonitor's
     * current activity, so tags set on another page are left out.
     */
    private void addCustomTags(MetricMonitor monitor) {
        WeakReference<Activity> reference = FmpMonitor.getInstance().activityRef;
        if (reference == null || (reference != null && reference.get() == null)) {
            return;
        }

        Activity activity = reference.get();
        for (Map.Entry<String, String> item : reportTags.customTagBean.tagMap.entrySet()) {
            final String name = item.getKey();
            final String value = item.getValue();
            final WeakReference<Activity> activityWeakReference = reportTags.customTagBean.activityMap.get(name);
            if (activityWeakReference != null && activityWeakReference.get() != null && activityWeakReference.get() == activity) {
                monitor.addTag(name, value);
            }
        }
    }

    /**
     * The rate value is 1 when fmp is under 1000 and 0 otherwise, so 850 gives 1 and 1500 gives 0.
     */
    private void addFmpTags(MetricMonitor monitor) {
        monitor.addValues(getFmpKey(), new LinkedList<>(Collections.singleton(reportTags.fmp)));
        monitor.addValues(getFmpRateKey(), new LinkedList<>(Collections.singleton(reportTags.fmp < 1_000 ? 1f : 0f)));
        if (verificationEnabled) {
            monitor.addValues(getFmpVerificationKey(), new LinkedList<>(Collections.singleton(reportTags.fmpVerification)));
        }
    }

    /**
     * Only the first 5 routes and only with cold start enabled; the base time is read once from
     * TimeUtil. Example: fmp 900, startUptime 1000 and base 400 give 1500, which is kept because
     * it lies between 0 and 20000.
     */
    private void addColdStartTags(MetricMonitor monitor) {
        if (routeCount < 5 && FmpPageFilter.isFmpAllowed()) {
            if (coldStartBaseTime == 0) {
                coldStartBaseTime = TimeUtil.getStartTime();
            }
            monitor.addTag("historyRoutes", reportTags.historyRoutes);
            float coldStartTime = reportTags.fmp + FmpMonitor.getInstance().startUptime - coldStartBaseTime;
            if (coldStartTime < 20 * 1000 && coldStartTime > 0) {
                Log.d("fmpColdStartTime", reportTags.historyRoutes + "" + coldStartTime);
                monitor.addValues(getColdStartKey(), new LinkedList<>(Collections.singleton(coldStartTime)));
                onColdStartDone();
            }
        }
    }

    /**
     * 0 means not yet read; once set it stays for the life of the singleton.
     */
    private long coldStartBaseTime = 0;

    /**
     * Sent for every finished page, not only failed ones; the FMPExcpetion value is 1 when the
     * status is 200 or more and 0 otherwise, for example 302 gives 1 and 0 gives 0.
     */
    private void reportFailure() {
        if (config == null) {
            return;
        }
        MetricMonitor monitor = new MetricMonitor(bizId, context, config.getEnvironment());
        addBaseTags(monitor);
        monitor.addTag("platform", "android");
        monitor.addTag("FSStatusCode", "" + statusCode);
        monitor.addTag("unsupportedViewClasses", reportTags != null ? reportTags.unsupportViewClassName : "-");
        float exception = isFailureCode(statusCode) ? 1f : 0f;
        monitor.addValues("FMPExcpetion", new LinkedList<>(Collections.singleton(exception)));
        monitor.send();
    }

    /**
     * Each call both appends to historyRoutes at position routeCount and raises the count, which
     * ends cold start reporting after 5 routes.
     */
    public void addRoute(String suffix) {
        if (reportTags != null) {
            reportTags.historyRoutes = FmpUtils.appendPageSuffix(reportTags.historyRoutes,
                    routeCount, suffix);
            routeCount++;
        }
    }

    private boolean isFailureCode(final int statusCode) {
        return statusCode >= 200;
    }

    /**
     * Example: with 302 stored, a call with 500 leaves 302, a call with 0 stores 0, and then 500
     * is accepted.
     */
    public void setStatusCode(final int statusCode) {
        // a status code other than 0 or -1 is kept until it is reset with 0 or -1
        if (this.statusCode == 0 || this.statusCode == -1 || statusCode == 0 || statusCode == -1) {
            this.statusCode = statusCode;
        }
    }

    /**
     * Returns the fixed text "no urlscheme" when the intent carries no data URI, so the URLScheme
     * tag is never taken from a missing value.
     */
    private String getUrlScheme(Activity activity) {
        if (activity == null || activity.getIntent() == null || activity.getIntent().getData() == null) {
            return "no urlscheme";
        }
        return activity.getIntent().getData().toString();
    }

    /**
     * Sent as the FSTime and FMP_NODE_COUNT tags.
     */
    void setLayoutFmp(final float fmpTime, final float nodeCount) {
        if (reportTags != null) {
            reportTags.fmpTimeByLayout = fmpTime;
            reportTags.nodeCountByLayout = nodeCount;
        }
    }

    /**
     * Sent as the InteractionTime and INTERACTION_NODE_COUNT tags.
     */
    void setInteractionFmp(final float fmpTime, final float nodeCount) {
        if (reportTags != null) {
            reportTags.fmpTimeByInteraction = fmpTime;
            reportTags.nodeCountByInteraction = nodeCount;
        }
    }

    /**
     * The last call wins, and its class name is sent as the unsupportedViewClasses tag in
     * reportFailure.
     */
    void setUnsupportedViewClass(final String class_name) {
        if (reportTags != null) {
            reportTags.unsupportViewClassName = class_name;
            if (PicassoDiagnoser.isEnabled()) {
                PicassoDiagnoser.getInstance().reportUnsupportedView(class_name);
            }
        }
    }

    void setReachFmpStage(final String reachFmpStage) {
        if (reportTags != null) {
            reportTags.reachFmpStage = reachFmpStage;
        }
    }

    /**
     * The list accepts duplicates; a listener added while the switches are off is dropped and must
     * be added again later.
     */
    public void addFmpListener(final FmpListener listener) {
        Log.d(TAG, "registerFmpListener() called");
        if (!FmpHornConfig.isSdkEnabled() || !FmpHornConfig.isOpenApiEnabled()) {
            return;
        }
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    void onFmpStart() {
    }

    void onFmpTimed(float fmp, long fmpTimestamp) {
    }

    void onTimeRecord(long startPeroid, long startTime) {
    }

    private void onColdStartDone() {
    }

    /**
     * Removes one matching entry, so a listener added twice stays registered once.
     */
    public void removeFmpListener(final FmpListener listener) {
        Log.d(TAG, "unregisterFmpListener() called with: listener");
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * Builds a new tag map for each listener; an exception from any listener is swallowed and the
     * listeners after it are skipped.
     */
    private void notifyListeners() {
        if (!FmpHornConfig.isSdkEnabled() || !FmpHornConfig.isOpenApiEnabled()) {
            return;
        }
        Log.d(TAG, "notifyReadyToReportFmp() called");
        if (CollectionUtils.isEmpty(listeners) || reportTags == null) {
            return;
        }

        try {
            String page = reportTags.page;
            float fmp = reportTags.fmp;
            long fmpTimestamp = reportTags.fmpTimestamp;

            for (FmpListener listener : listeners) {
                if (listener != null) {
                    listener.onReadyToReportFmp(page, fmp, fmpTimestamp, statusCode, collectCustomTags());
                }
            }
        } catch (Throwable e) {

        }
    }

    //get 自定义tag
    private HashMap<String, String> collectCustomTags() {
        // Gathers the same tags as addBaseTags and addCustomTags, but checks for nulls and returns
        // whatever it has already collected if an exception is thrown.
        HashMap<String, String> tags = new HashMap<>();
        try {
            if (reportTags == null) {
                return tags;
            }
            if (reportTags.customTags != null) {
                for (Map.Entry<String, String> item : reportTags.customTags.entrySet()) {
                    final String name = item.getKey();
                    final String value = item.getValue();
                    tags.put(name, value);
                }
            }

            WeakReference<Activity> reference = FmpMonitor.getInstance().activityRef;
            if (reference == null || (reference != null && reference.get() == null)) {
                return tags;
            }

            if (reportTags.customTagBean == null || reportTags.customTagBean.tagMap == null) {
                return tags;
            }
            Activity activity = reference.get();
            for (Map.Entry<String, String> item : reportTags.customTagBean.tagMap.entrySet()) {
                final String name = item.getKey();
                final String value = item.getValue();
                final WeakReference<Activity> activityWeakReference = reportTags.customTagBean.activityMap.get(name);
                if (activityWeakReference != null && activityWeakReference.get() != null && activityWeakReference.get() == activity) {
                    tags.put(name, value);
                }
            }
        } catch (Throwable e) {
            //ignore
        }
        return tags;
    }
}
