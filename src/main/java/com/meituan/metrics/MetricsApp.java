package com.meituan.metrics;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.meituan.metrics.cache.MetricsCache;
import com.meituan.metrics.config.ConfigManager;
import com.meituan.metrics.lifecycle.ActivityLifecycleListener;
import com.meituan.metrics.lifecycle.ActivityLifecycleMonitor;
import com.meituan.metrics.lifecycle.AppStateListener;
import com.meituan.metrics.net.report.ReportManager;
import com.meituan.metrics.sampler.Sampler;
import com.meituan.metrics.sampler.cpu.CpuMonitor;
import com.meituan.metrics.sampler.fps.FpsSampler;
import com.meituan.metrics.sampler.memory.MemorySampler;
import com.meituan.metrics.traffic.TrafficManager;

/**
 * Entry of metrics. init starts page tracking, the record cache, the remote settings, traffic and
 * the samplers: while a page is shown each sampler is asked for a sample every second on the
 * sampler thread; when the app goes to the background the process metrics are recorded and
 * everything queued is sent.
 */
public class MetricsApp implements ActivityLifecycleListener, AppStateListener {
    private static final long SAMPLE_INTERVAL_MS = 1000;
    private static final MetricsApp instance = new MetricsApp();

    private final InterceptorDispatcher interceptor = new InterceptorDispatcher();
    private Context context;
    private MetricsConfig config = new MetricsConfig();
    private Handler sampleHandler;
    private Sampler[] samplers;
    private CpuMonitor cpuMonitor;
    private MemorySampler memorySampler;

    private final Runnable sampleTask = new Runnable() {
        @Override
        public void run() {
            for (Sampler sampler : samplers) {
                sampler.doSample();
            }
            sampleHandler.postDelayed(this, SAMPLE_INTERVAL_MS);
        }
    };

    public static MetricsApp getInstance() {
        return instance;
    }

    public synchronized void init(Context context, MetricsConfig config) {
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext();
        this.config = config;
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitor.getInstance();
        monitor.registerCallbacks();
        MetricsCache.getInstance().init(this.context);
        ConfigManager.getInstance().fetchRemoteConfig();
        TrafficManager.getInstance().start();
        TrafficManager.getInstance();

        HandlerThread thread = new HandlerThread("metrics sampler");
        thread.start();
        sampleHandler = new Handler(thread.getLooper());
        cpuMonitor = new CpuMonitor(true);
        memorySampler = new MemorySampler(true);
        samplers = new Sampler[]{cpuMonitor, memorySampler, new FpsSampler()};
        monitor.addActivityObserver(this);
        monitor.addStateListener(this);
    }

    public Context getContext() {
        return context;
    }

    public MetricsConfig getConfig() {
        return config;
    }

    public InterceptorDispatcher getInterceptor() {
        return interceptor;
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        sampleHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Sampler sampler : samplers) {
                    sampler.pageEnter(activity);
                }
            }
        });
        sampleHandler.postDelayed(sampleTask, SAMPLE_INTERVAL_MS);
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        sampleHandler.removeCallbacks(sampleTask);
        sampleHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Sampler sampler : samplers) {
                    sampler.pageExit(activity);
                }
            }
        });
    }

    @Override
    public void onForeground() {
    }

    @Override
    public void onBackground() {
        sampleHandler.post(new Runnable() {
            @Override
            public void run() {
                MetricsCache.getInstance().addRecord(cpuMonitor.getProcessMetric());
                cpuMonitor.resetProcessMetric();
                MetricsCache.getInstance().addRecord(memorySampler.getProcessSampler());
                memorySampler.recreateProcessSampler();
                ReportManager.getInstance().reportQueued();
            }
        });
    }
}
