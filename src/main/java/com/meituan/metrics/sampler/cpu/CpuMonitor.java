/*
 * Samples CPU usage on each doSample call through a reader chosen by API level, and feeds the
 * reading into two optional metrics. One is a page metric that pageEnter creates and pageExit
 * queues to the cache; the other is a process-wide metric created when process sampling starts.
 * Both receive the same reading, so one sample counts toward each. A negative reading or a missing
 * file switches the monitor off for good, and getRealTimeValue reports the last good reading.
 */
package com.meituan.metrics.sampler.cpu;

import android.app.Activity;

import com.meituan.crashreporter.CrashReporter;
import com.meituan.metrics.cache.MetricsCache;
import com.meituan.metrics.config.ConfigManager;
import com.meituan.metrics.config.SamplerConfig;
import com.meituan.metrics.lifecycle.ActivityLifecycleMonitor;
import com.meituan.metrics.sampler.Sampler;
import com.meituan.metrics.util.MetricsUtils;
import com.sankuai.common.utils.ProcessUtils;

import java.io.FileNotFoundException;

public class CpuMonitor implements Sampler {

    /**
     * Once set, no path clears it, and from then on doSample returns at once.
     */
    private boolean unavailable = false;
    private double lastCpuUsage;
    private CpuMetric currentMetric;

    private CpuReader cpuReader;
    private ProcessCpuMetric processMetric;

    /**
     * The reader is created even when only page sampling is used; the flag only starts process
     * sampling up front.
     */
    public CpuMonitor(boolean iProcessCpuMonitor) {
        cpuReader = CpuReaderFactory.create();
        if (iProcessCpuMonitor) {
            startProcessSampling();
        }
    }

    public void startProcessSampling() {
        // An existing process metric is kept, so repeated calls don't throw away its samples.
        if (processMetric == null) {
            processMetric = new ProcessCpuMetric(ProcessUtils.getCurrentProcessName());
            processMetric.setSessionId(ActivityLifecycleMonitor.getInstance().getSessionId());
        }
    }

    public ProcessCpuMetric getProcessMetric() {
        return processMetric;
    }

    /**
     * A fresh process metric is made only when one already exists, so this never turns process
     * sampling on.
     */
    public void resetProcessMetric() {
        if (processMetric != null) {
            processMetric = new ProcessCpuMetric(ProcessUtils.getCurrentProcessName());
            processMetric.setSessionId(ActivityLifecycleMonitor.getInstance().getSessionId());
        }
    }

    @Override
    public void pageEnter(Activity currentActivity) {
        String pageName = MetricsUtils.resolvePageName(currentActivity, ActivityLifecycleMonitor.currentPageName);
        int sampleInterval = ConfigManager.getInstance().getCpuSampleRate(pageName);
        // A disabled page or a rate of -1 clears the page metric, so later samples go only to the
        // process metric, and lastCpuUsage drops to 0.
        if (!SamplerConfig.getInstance().isEnabled(pageName) || sampleInterval == -1) {
            lastCpuUsage = 0;
            currentMetric = null;
            return;
        }
        currentMetric = new CpuMetric(pageName);
        // sampleRate is inherited from the base metric.
        currentMetric.sampleRate = sampleInterval;
        currentMetric.setSessionId(ActivityLifecycleMonitor.getInstance().getSessionId());
        currentMetric.setActivityCount(ActivityLifecycleMonitor.getInstance().getActivityCount());
    }

    @Override
    public void pageExit(Activity activity) {
        if (currentMetric == null || cpuReader == null) {
            return;
        }
        // Hands the finished metric to the cache and drops it, so later samples don't reach a
        // queued record.
        currentMetric.pageInfo = MetricsUtils.getPageInfo(activity, "cpu");
        MetricsCache.getInstance().addRecord(currentMetric);
        currentMetric = null;
    }

    @Override
    public void doSample() {
        // Skips the read when no metric would receive it.
        if (unavailable || cpuReader == null || (currentMetric == null && processMetric == null)) {
            return;
        }
        try {
            double usage = cpuReader.read();
            // A negative value means the reader could not compute one, e.g. ProcStatCpuReader with
            // an empty /proc/stat.
            if (usage < 0) {
                unavailable = true;
            } else {
                lastCpuUsage = usage;
                if (currentMetric != null) {
                    currentMetric.addSample(lastCpuUsage);
                }
                if (processMetric != null) {
                    processMetric.addSample(lastCpuUsage);
                }
            }
        } catch (Throwable ex) {
            // Only a missing file disables sampling; other errors are reported, and the next call
            // tries again.
            if (ex instanceof FileNotFoundException) {
                unavailable = true;
            }
            CrashReporter.reportCrash(ex, 1, "metrics_cpu_sampler", false);
        }
    }

    @Override
    public double getRealTimeValue() {
        return lastCpuUsage;
    }
}
