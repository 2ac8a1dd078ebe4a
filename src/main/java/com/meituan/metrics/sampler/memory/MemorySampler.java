/*
 * Samples memory use for the current page and, when enabled, for the whole process. start opens a
 * MemoryMetricBase record if the page is enabled and its sample type is not -1; sample fills that
 * record and the optional ProcessMemorySampler; stop takes one more sample, attaches page info and
 * hands the record to MetricsCache. Sample type 1 reads Debug PSS, type 2 reads the detailed
 * process breakdown at most once per second, and type 3 reads both. lastSampleTime is shared by
 * the record and the process sampler, so both use the same once-per-second limit.
 */
package com.meituan.metrics.sampler.memory;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import com.meituan.metrics.MetricsApp;
import com.meituan.metrics.cache.MetricsCache;
import com.meituan.metrics.config.ConfigManager;
import com.meituan.metrics.config.SamplerConfig;
import com.meituan.metrics.lifecycle.ActivityLifecycleMonitor;
import com.meituan.metrics.sampler.Sampler;
import com.meituan.metrics.util.MetricsUtils;
import com.meituan.metrics.util.TimeUtil;
import com.sankuai.common.utils.NumberUtils;
import com.sankuai.common.utils.ProcessUtils;

/**
 * Description: Sampler of memory usage.
 */
public class MemorySampler implements Sampler {

    /**
     * JVM heap limit in KB: shifting right by 10 divides the byte count by 1024, so 536870912
     * bytes becomes 524288.
     */
    private int maxHeapKb;
    private MemoryMetricBase currentRecord;
    private long lastSampleTime;
    private long lastPss;
    private ProcessMemorySampler processSampler;

    public MemorySampler(boolean isEnableProcessSample) {
        maxHeapKb = (int) (Runtime.getRuntime().maxMemory() >> 10);
        if (isEnableProcessSample) {
            ensureProcessSampler();
        }
    }

    /**
     * Creates the process sampler only once; later calls keep the existing instance and the
     * session id it was given.
     */
    public void ensureProcessSampler() {
        if (processSampler == null) {
            processSampler = new ProcessMemorySampler(maxHeapKb);
            processSampler.setProcessName(ProcessUtils.getCurrentProcessName());
            processSampler.setSessionId(ActivityLifecycleMonitor.getInstance().getSessionId());
        }
    }

    public ProcessMemorySampler getProcessSampler() {
        return processSampler;
    }

    //已存在时替换为绑定当前session的新进程采样
    public void recreateProcessSampler() {
        // Replaces the sampler only when one already exists, so this never turns process sampling
        // on, unlike ensureProcessSampler.
        if (processSampler != null) {
            processSampler = new ProcessMemorySampler(maxHeapKb);
            processSampler.setProcessName(ProcessUtils.getCurrentProcessName());
            processSampler.setSessionId(ActivityLifecycleMonitor.getInstance().getSessionId());
        }
    }

    @Override
    public void start(final Activity activity) {
        String pageName = MetricsUtils.resolvePageName(activity, ActivityLifecycleMonitor.currentPageName);
        int sampleType = ConfigManager.getInstance().getSampleType(pageName);
        // A disabled page or a sample type of -1 clears lastPss, so getLastPss reports 0, and
        // drops the record, so stop has nothing to save.
        if (SamplerConfig.getInstance().isEnabled(pageName) && sampleType != -1) {
            // Recomputes the heap limit when the stored value is zero or negative.
            if (maxHeapKb <= 0) {
                maxHeapKb = (int) (Runtime.getRuntime().maxMemory() >> 10);
            }
            currentRecord = new MemoryMetricBase(pageName, maxHeapKb);
            currentRecord.sampleType = sampleType;
            currentRecord.setSessionId(ActivityLifecycleMonitor.getInstance().getSessionId());
            currentRecord.setActivityCount(ActivityLifecycleMonitor.getInstance().getActivityCount());
        } else {
            lastPss = 0;
            currentRecord = null;
        }
    }

    @Override
    public void stop(final Activity activity) {
        if (currentRecord != null) {
            // Final reading before saving; the detailed part is skipped if less than a second has
            // passed since the last detailed read.
            sample();
            currentRecord.pageInfo = MetricsUtils.getPageInfo(activity, "memory");
            MetricsCache.getInstance().addRecord(currentRecord);
            currentRecord = null;
            // Resetting the timestamp lets the next page's first detailed sample run at once.
            lastSampleTime = 0;
        }
    }

    @Override
    public void sample() {
        // With neither a page record nor a process sampler there is nothing to fill.
        if (currentRecord == null && processSampler == null) {
            return;
        }
        // Any exception is caught and dropped, so the caller keeps running and the values already
        // set stay as they are.
        try {

            if (currentRecord != null && (currentRecord.sampleType == 1 || currentRecord.sampleType == 3)) {
                // Debug.getPss returns KB; shifting left by 10 turns it into bytes, so 150000
                // becomes 153600000, while the other values here stay in KB.
                lastPss = Debug.getPss() << 10;
                currentRecord.setPss(lastPss);
            }
            // The process sampler gets the detailed values whatever the page's sample type is.
            if ((currentRecord != null && (currentRecord.sampleType == 2 || currentRecord.sampleType == 3)) || processSampler != null) {
                long nowTimg = TimeUtil.currentTimeMillis();
                // Calls less than 1000 ms after the last detailed read are skipped for both
                // targets.
                if (nowTimg - lastSampleTime >= 1000L) {
                    lastSampleTime = nowTimg;
                    // Subtraction binds tighter than the shift, so this is used heap in KB: 64 MB
                    // total minus 16 MB free gives 49152.
                    int jvmHeap = (int) (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() >> 10);
                    // -1 marks a value as unavailable when there is no context, no
                    // ActivityManager, no memory info, or a stat that does not parse.
                    int pss = -1;
                    int code = -1;
                    int stack = -1;
                    int graphicsPss = -1;
                    int javaPss = -1;
                    int nativePss = -1;

                    Context context = MetricsApp.getInstance().getContext();
                    if (context != null) {
                        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        if (activityManager != null) {
                            int procId = android.os.Process.myPid();
                            int[] progIds = new int[1];
                            progIds[0] = procId;
                            Debug.MemoryInfo[] memInfos = activityManager.getProcessMemoryInfo(progIds);

                            Debug.MemoryInfo memoryInfo = null;
                            if (memInfos.length > 0) {
                                memoryInfo = memInfos[0];
                            }
                            if (memoryInfo != null) {
                                // From API 23 the breakdown comes as strings in KB and each is
                                // parsed with -1 as the fallback; older versions give only the
                                // total PSS.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    pss = NumberUtils.parseInt(memoryInfo.getMemoryStat("summary.total-pss"), -1);
                                    javaPss = NumberUtils.parseInt(memoryInfo.getMemoryStat("summary.java-heap"), -1);
                                    nativePss = NumberUtils.parseInt(memoryInfo.getMemoryStat("summary.native-heap"), -1);
                                    code = NumberUtils.parseInt(memoryInfo.getMemoryStat("summary.code"), -1);
                                    stack = NumberUtils.parseInt(memoryInfo.getMemoryStat("summary.stack"), -1);
                                    graphicsPss = NumberUtils.parseInt(memoryInfo.getMemoryStat("summary.graphics"), -1);
                                } else {
                                    pss = memoryInfo.getTotalPss();
                                }
                            }
                        }
                    }
                    if (currentRecord != null) {
                        currentRecord.setMemoryInfo(pss, javaPss, nativePss, code, stack, graphicsPss, jvmHeap);
                    }
                    if (processSampler != null) {
                        processSampler.setMemoryInfo(pss, javaPss, nativePss, code, stack, graphicsPss, jvmHeap);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public double getLastPss() {
        // Bytes from the last type 1 or type 3 read, or 0 after start saw a disabled page.
        return lastPss;
    }
}
