package com.meituan.metrics.sampler.fps;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.FrameMetrics;
import android.view.Window;

import com.meituan.metrics.cache.MetricsCache;
import com.meituan.metrics.config.SamplerConfig;
import com.meituan.metrics.lifecycle.ActivityLifecycleMonitor;
import com.meituan.metrics.util.MetricsUtils;

/**
 * Page FPS from the frames the page's window draws (Android 8 and later): each frame's metrics
 * feed its FpsMetric, which is recorded when the page goes. The lowest FPS is taken over windows
 * of one second. Called on the sampler thread, which also receives the frames.
 */
@TargetApi(26)
public class FpsSampler implements FpsListener {
    private static final long WINDOW_NS = 1000000000L;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Window window;
    private Window.OnFrameMetricsAvailableListener listener;
    private FpsMetric metric;
    private long lastFrameNs;
    private int frameCount;
    private long windowStartNs;
    private int windowStartCount;

    @Override
    public void pageEnter(final Activity activity) {
        String pageName = MetricsUtils.resolvePageName(activity, ActivityLifecycleMonitor.currentPageName);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !SamplerConfig.getInstance().isEnabled(pageName)) {
            return;
        }
        int refreshRate = Math.round(activity.getWindowManager().getDefaultDisplay().getRefreshRate());
        metric = new FpsMetric("page", pageName, refreshRate);
        metric.setSessionId(ActivityLifecycleMonitor.getInstance().getSessionId());
        metric.setActivityCount(ActivityLifecycleMonitor.getInstance().getActivityCount());
        frameCount = 0;
        window = activity.getWindow();
        final Handler samplerHandler = new Handler(Looper.myLooper());
        final Window.OnFrameMetricsAvailableListener pageListener = new Window.OnFrameMetricsAvailableListener() {
            @Override
            public void onFrameMetricsAvailable(Window w, FrameMetrics frameMetrics, int dropCount) {
                if (listener == this) {
                    onSample(frameMetrics);
                }
            }
        };
        listener = pageListener;
        final Window pageWindow = window;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                pageWindow.addOnFrameMetricsAvailableListener(pageListener, samplerHandler);
            }
        });
    }

    /** One drawn frame (a FrameMetrics). */
    @Override
    public void onSample(Object frameMetrics) {
        FrameMetrics frame = (FrameMetrics) frameMetrics;
        long duration = frame.getMetric(FrameMetrics.TOTAL_DURATION);
        long start = frame.getMetric(FrameMetrics.INTENDED_VSYNC_TIMESTAMP);
        if (frameCount == 0) {
            metric.lastFrameTimeNs = start;
            metric.lastFrameCount = 0;
            windowStartNs = start;
            windowStartCount = 0;
        }
        metric.addFrameDuration(duration);
        frameCount++;
        lastFrameNs = start + duration;
        if (lastFrameNs - windowStartNs >= WINDOW_NS) {
            closeWindow();
        }
    }

    private void closeWindow() {
        if (frameCount > windowStartCount && lastFrameNs > windowStartNs) {
            double fps = (frameCount - windowStartCount) * 1e9 / (lastFrameNs - windowStartNs);
            metric.fpsMin = Math.min(metric.fpsMin, fps);
        }
        windowStartNs = lastFrameNs;
        windowStartCount = frameCount;
    }

    @Override
    public void pageExit(Activity activity) {
        if (metric == null) {
            return;
        }
        final Window pageWindow = window;
        final Window.OnFrameMetricsAvailableListener pageListener = listener;
        listener = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    pageWindow.removeOnFrameMetricsAvailableListener(pageListener);
                } catch (RuntimeException e) {
                }
            }
        });
        if (frameCount > 0) {
            closeWindow();
            metric.updateFps(lastFrameNs, frameCount);
            metric.pageInfo = MetricsUtils.getPageInfo(activity, "fps");
            MetricsCache.getInstance().addRecord(metric);
        }
        metric = null;
    }
}
