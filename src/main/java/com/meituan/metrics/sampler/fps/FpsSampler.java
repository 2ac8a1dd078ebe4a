package com.meituan.metrics.sampler.fps;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.meituan.metrics.cache.MetricsCache;
import com.meituan.metrics.config.SamplerConfig;
import com.meituan.metrics.lifecycle.ActivityLifecycleMonitor;
import com.meituan.metrics.util.MetricsUtils;

/**
 * Page FPS: follows the main thread's frames while a page is shown and records its FpsMetric when
 * the page goes. The lowest FPS is taken over windows of one second.
 */
public class FpsSampler implements FpsListener, Choreographer.FrameCallback {
    private static final long WINDOW_NS = 1000000000L;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FpsMetric metric;
    private long lastFrameNs;
    private int frameCount;
    private long windowStartNs;
    private int windowStartCount;

    @Override
    public void pageEnter(final Activity activity) {
        final String pageName = MetricsUtils.resolvePageName(activity, ActivityLifecycleMonitor.currentPageName);
        if (!SamplerConfig.getInstance().isEnabled(pageName)) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int refreshRate = Math.round(activity.getWindowManager().getDefaultDisplay().getRefreshRate());
                metric = new FpsMetric("page", pageName, refreshRate);
                metric.setSessionId(ActivityLifecycleMonitor.getInstance().getSessionId());
                metric.setActivityCount(ActivityLifecycleMonitor.getInstance().getActivityCount());
                lastFrameNs = 0;
                frameCount = 0;
                Choreographer.getInstance().postFrameCallback(FpsSampler.this);
            }
        });
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (metric == null) {
            return;
        }
        if (lastFrameNs == 0) {
            metric.lastFrameTimeNs = frameTimeNanos;
            metric.lastFrameCount = 0;
            windowStartNs = frameTimeNanos;
            windowStartCount = 0;
        } else {
            onSample(frameTimeNanos - lastFrameNs);
        }
        lastFrameNs = frameTimeNanos;
        if (frameTimeNanos - windowStartNs >= WINDOW_NS) {
            closeWindow(metric);
        }
        Choreographer.getInstance().postFrameCallback(this);
    }

    /** One frame's duration in ns (a Long). */
    @Override
    public void onSample(Object frameDurationNs) {
        metric.addFrameDuration((Long) frameDurationNs);
        frameCount++;
    }

    private void closeWindow(FpsMetric fpsMetric) {
        if (frameCount > windowStartCount && lastFrameNs > windowStartNs) {
            double fps = (frameCount - windowStartCount) * 1e9 / (lastFrameNs - windowStartNs);
            fpsMetric.fpsMin = Math.min(fpsMetric.fpsMin, fps);
        }
        windowStartNs = lastFrameNs;
        windowStartCount = frameCount;
    }

    @Override
    public void pageExit(final Activity activity) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Choreographer.getInstance().removeFrameCallback(FpsSampler.this);
                FpsMetric done = metric;
                metric = null;
                if (done != null && frameCount > 0) {
                    closeWindow(done);
                    done.updateFps(lastFrameNs, frameCount);
                    done.pageInfo = MetricsUtils.getPageInfo(activity, "fps");
                    MetricsCache.getInstance().addRecord(done);
                }
            }
        });
    }
}
