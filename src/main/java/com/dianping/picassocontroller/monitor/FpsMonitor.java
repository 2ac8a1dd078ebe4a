/*
 * Measures an activity's frame rate by re-posting itself to a FrameScheduler on every frame while
 * monitoring is on, and adds up the nanosecond gaps between consecutive frame timestamps.
 * startMonitor resets the counters, starts the frame chain and attaches a scroll listener to the
 * window's decor view. stopMonitor detaches the listener, closes any open scroll span and passes
 * the overall and scroll-only averages to FpsReporter. Scroll spans come from the same counters:
 * they are snapshotted when scrolling begins, and the difference is added once scrolling has been
 * idle for 80 ms on the main-looper handler.
 */
package com.dianping.picassocontroller.monitor;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

import javax.annotation.Nullable;

public class FpsMonitor extends FrameScheduler.FrameTask{

    private static final String TAG = FpsMonitor.class.getSimpleName();

    private FrameScheduler frameScheduler = FrameScheduler.getInstance();

    private boolean monitoring = false;
    private boolean framePosted = false;

    /**
     * Timestamp of the previous sampled frame. Zero means no frame has been seen since the last
     * reset, so the next frame only records its time.
     */
    private long firstFrameTime = 0;
    private long totalFrameInterval = 0;
    private int frameCount = 0;

    private int scrollCount = 0;
    private int scrollFrames = 0;
    private int scrollEvents = 0;
    private long scrollInterval = 0;

    /**
     * Snapshot of frameCount, scrollCount and totalFrameInterval taken when a scroll begins.
     * baselineSet stays true after the first scroll until the next reset.
     */
    private int frameBaseline = 0;
    private int scrollBaseline = 0;
    private long intervalBaseline = 0;
    private boolean baselineSet;

    @Nullable
    private WeakReference<Activity> activityRef;
    private final float refreshRate;

    private final ScrollListener scrollListener = new ScrollListener();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FpsMonitor(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        float refreshRate = -1.0f;
        if(activityRef != null && activityRef.get() instanceof Activity){
            Activity obj = activityRef.get();
            WindowManager windowManager = obj.getWindowManager();
            if(windowManager != null){
                Display display = windowManager.getDefaultDisplay();
                if(display != null){
                    refreshRate = display.getRefreshRate();
                }
            }
        }
        // Falls back to 60 Hz when the display could not be read or reports a non-positive rate,
        // so getAverageFps always has a positive cap.
        this.refreshRate = refreshRate <= 0 ? 60.0f : refreshRate;
    }

    @Override
    public void onFrame(long frameTimeNanos) {
        // Cleared first so that, once monitoring has stopped, the chain ends here and a later
        // startMonitor posts a fresh callback.
        framePosted = false;
        if(!monitoring || activityRef == null){
            return;
        }
        if(firstFrameTime == 0){
            firstFrameTime = frameTimeNanos;
        }else{
            // Gap to the previous frame. For example, frames at 100, 116.6 and 133.3 ms give
            // frameCount 2 and totalFrameInterval of about 33.3 ms.
            totalFrameInterval += frameTimeNanos - firstFrameTime;
            ++frameCount;
            firstFrameTime = frameTimeNanos;
        }
        // Re-posting on each frame keeps sampling continuous until monitoring is turned off.
        framePosted = true;
        frameScheduler.post(this);
    }

    public void startMonitor(String healthPathLocal) {
        if(monitoring || activityRef == null){
            return;
        }
        monitoring = true;
        resetCounters();
        // When no frame callback is pending, the first frame is sampled after a 1000 ms delay, so
        // that first second is not counted; a pending callback is reused instead of posting another.
        if(!framePosted){
            framePosted = true;
            frameScheduler.postDelayed(this, 1000);
        }

        registerScrollListener(activityRef.get());
    }

    public void stopMonitor(String templateId, String bundleId) {
        if(!monitoring|| activityRef == null){
            return;
        }
        monitoring = false;

        unregisterScrollListener(activityRef.get());
        // Drops a pending idle check so it cannot fold in a scroll span after the report. An
        // active scroll is closed here instead, using the counters as they stand now.
        handler.removeCallbacks(scrollListener.idleRunnable);
        if(scrollListener.scrolling){
            scrollListener.scrolling = false;
            accumulateScroll();
        }

        FpsReporter.reportFps(activityRef.get(), templateId, bundleId, (float)getAverageFps());
        FpsReporter.reportScrollFps(activityRef.get(), templateId, bundleId, (float)getScrollFps());
    }

    public double getAverageFps() {
        double fps = -1;
        if (frameCount > 0 && totalFrameInterval > 0){
            // For example, 120 frames over 2,000,000,000 ns gives 60 fps.
            fps = ((frameCount * 1e9) / totalFrameInterval);
        }
        //修正超过屏幕刷新率的情况
        if(fps > refreshRate){
            fps = refreshRate;
        }
        // After the refresh-rate cap, this can only trigger when the display itself runs above 120
        // Hz, and the value is then reported as -1.
        if(fps > 120){
            fps = -1;
        }
        return fps;
    }

    public double getScrollFps(){
        double fps = -1;
        // No scroll has started since the reset, so there is no scroll span to measure.
        if(!baselineSet){
            return fps;
        }
        int totalFrames = scrollFrames;
        long totalInterval = scrollInterval;
        if (totalFrames > 0 && totalInterval > 0) {
            fps = ((totalFrames * 1e9) / totalInterval);
        }
        if(fps > 120){
            fps = -1;
        }
        return fps;
    }


    /**
     * Called on every start so that a new session's averages exclude frames from an earlier one.
     */
    private void resetCounters(){
        firstFrameTime = 0;
        totalFrameInterval = 0;
        frameCount = 0;
        scrollCount = 0;
        scrollFrames = 0;
        scrollEvents = 0;
        scrollInterval = 0;
        frameBaseline = 0;
        scrollBaseline = 0;
        intervalBaseline = 0;
        baselineSet = false;

    }

    private void registerScrollListener(Activity activity){
        if(activity == null){
            return;
        }
        Window aWindow = activity.getWindow();
        if(aWindow == null){
            return;
        }
        View decorView = aWindow.getDecorView();
        if(decorView == null){
            return;
        }
        // Failures while attaching are swallowed, and monitoring then runs without scroll data.
        try{
            ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
            viewTreeObserver.addOnScrollChangedListener(scrollListener);
        }catch (Exception e){

        }
    }

    private void unregisterScrollListener(Activity activity){
        if(activity == null){
            return;
        }
        Window aWindow = activity.getWindow();
        if(aWindow == null){
            return;
        }
        View decorView = aWindow.getDecorView();
        if(decorView == null){
            return;
        }
        try{
            ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
            viewTreeObserver.removeOnScrollChangedListener(scrollListener);
        }catch (Exception e){

        }
    }

    private void markScrollStart(){
        baselineSet = true;
        frameBaseline = frameCount;
        scrollBaseline = scrollCount;
        intervalBaseline = totalFrameInterval;
    }

    private void accumulateScroll(){
        if(!baselineSet){
            return;
        }
        // Adds the frames and frame time elapsed since markScrollStart, so several separate
        // scrolls sum into one scroll average.
        scrollFrames += frameCount - frameBaseline;
        scrollEvents += scrollCount - scrollBaseline;
        scrollInterval += totalFrameInterval - intervalBaseline;
    }

    /**
     * Turns bursts of scroll-changed events into spans, delimited by the first event and 80 ms of
     * quiet.
     */
    private class ScrollListener implements ViewTreeObserver.OnScrollChangedListener{

        private Runnable idleRunnable = new Runnable() {
            @Override
            public void run() {
                scrolling = false;
                accumulateScroll();
            }
        };

        boolean scrolling = false;

        @Override
        public void onScrollChanged() {
            // Each scroll event pushes the idle check back, so a span ends 80 ms after the last
            // event. The baseline is taken only on the first event of a span.
            handler.removeCallbacks(idleRunnable);
            if(!scrolling){
                scrolling = true;
                markScrollStart();
            }
            handler.postDelayed(idleRunnable, 80);
        }
    }
}
