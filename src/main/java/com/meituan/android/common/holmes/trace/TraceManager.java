/*
 * Singleton entry point for method tracing. trace either hands a call to the TraceRecorder queue
 * or, when disabled or without a recorder, sends a single TraceLog straight to report. report
 * serialises logs to JSON and sends them through Babel.logInfo, tagged with the app hash.
 * Disabling, directly or through onError, unregisters the activity callbacks and stops the
 * recorder. Every activity stop enqueues a type 1 task on the recorder. The writer calls release
 * after storing a type 2 batch. Queries and counts delegate to TraceDBManager.
 */
package com.meituan.android.common.holmes.trace;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.common.holmes.HolmesStorage;
import com.meituan.android.common.holmes.Reporter;
import com.meituan.android.common.holmes.bean.TraceLog;
import com.meituan.android.common.holmes.db.TraceDBManager;
import com.meituan.android.common.holmes.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class TraceManager {

    private TraceLifecycleCallbacks lifecycleCallbacks;

    private TraceRecorder recorder;

    /**
     * Volatile because the producer and consumer threads read it to decide whether to keep
     * running.
     */
    private volatile boolean enabled = true;

    /**
     * When false, trace returns without recording or reporting anything.
     */
    private volatile boolean tracing = true;

    private volatile CountDownLatch startLatch;

    private String appKey;

    public static TraceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Class initialisation creates INSTANCE once, on the first getInstance call, without explicit
     * locking.
     */
    private static class InstanceHolder {
        private static final TraceManager INSTANCE = new TraceManager();
    }

    private TraceManager() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Enabling again does not re-register callbacks or restart a recorder here.
        if (!enabled) {
            unregisterCallbacks();
        }
    }

    public void trace(String tag, String log) {
        if (!tracing) {
            return;
        }
        Thread thread = Thread.currentThread();
        if (!isEnabled() || recorder == null) {
            // 未启用或记录器不存在时直接上报
            TraceLog localLog = new TraceLog(-1L, log, android.os.Process.myPid(),
                    thread.getId(), thread.getName(), appKey, System.currentTimeMillis());

            List<TraceLog> buffer = new ArrayList<>();
            buffer.add(localLog);
            this.report(tag, buffer);
            return;
        }

        recorder.enqueueTrace(tag, log, appKey, thread);
    }

    public void report(String tag, List<TraceLog> buffer) {
        if (buffer == null || buffer.isEmpty()) {
            return;
        }
        String json = GsonUtil.getGson().toJson(buffer);
        Map<String, Object> tags = new HashMap<>();

        tags.put("appHash", Holmes.getAppHash());
        if (Holmes.isDebug()) {
            Log.i("LogLocal", "[TraceDelegate]"
                    + tag
                    + " - "
                    + json
            );
        }
        // The empty tag is replaced only after the debug print, so that line shows the tag as
        // passed.
        tag = TextUtils.isEmpty(tag) ? "unknow" : tag;
        Babel.logInfo(new com.meituan.android.common.kitefly.Log.Builder(json)
                .tag(tag)
                .tags(tags)
                .build());
    }

    /**
     * Before a recorder exists, the stored set is read directly.
     */
    public Set<String> getBlacklist() {
        if (recorder == null) {
            return HolmesStorage.getInstance().getBlacklist();
        }
        return recorder.getBlacklist();
    }

    private void unregisterCallbacks() {
        // Callbacks are unregistered only when the context is an Application, but the recorder is
        // stopped either way.
        if (Holmes.getContext() != null
                && Holmes.getContext() instanceof Application && lifecycleCallbacks != null) {
            ((Application) Holmes.getContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        if (recorder != null) {
            recorder.stop();
        }
    }

    private class TraceLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        TraceManager manager;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {


        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Runs on every activity stop.
            manager.onAppStopped();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * A type 1 task makes the recorder's dispatch submit its current buffer to the writer.
     */
    private void onAppStopped() {
        if (!isEnabled() || recorder == null) {
            return;
        }
        recorder.enqueueTaskType(1);

    }

    /**
     * 查询日志记录
     */
    public List<List<TraceLog>> queryTraces(String tag, int position, int size, int group) {
        return TraceDBManager.getInstance().queryGrouped(tag, position, size, group);
    }


    public String getDatabasePath() {
        return TraceDBManager.getInstance().getDatabasePath();
    }

    public int getTraceCount() {
        return TraceDBManager.getInstance().getRecordCount();
    }

    public void onError(Throwable error, boolean reported) {
        // The flag becomes the new enabled state, so passing false disables tracing and stops the
        // recorder; the exception is reported in both cases.
        setEnabled(reported);
        Reporter.reportException(error);
    }

    public void release() {
        if (startLatch != null) {
            startLatch.countDown();
        }
    }

    /**
     * Forwards database errors to TraceManager.onError and supplies the strategy interval as the
     * database's maximum count.
     */
    static class DatabaseErrorListener implements TraceDBManager.ErrorListener {

        TraceManager manager;

        @Override
        public void onError(Throwable error, boolean enabled) {
            manager.onError(error, enabled);
        }

        @Override
        public int getMaxCount() {
            return Holmes.getStrategy().getInterval();
        }
    }
}
