/*
 * Events collect in one list guarded by its own lock, while start is guarded by the instance.
 * flush swaps the list out for a copy under that lock and posts the copy to IoTaskScheduler
 * outside it, so events added meanwhile go into the next batch. Until start, flush returns at
 * once, so even urgent events stay queued. start begins a delayed task that flushes and then
 * reschedules itself.
 */
package com.sankuai.xm.monitor.report;

import android.content.Context;

import com.sankuai.xm.monitor.report.db.ReportBean;
import com.sankuai.xm.monitor.report.db.TraceBean;
import com.sankuai.xm.threadpool.scheduler.IoTaskScheduler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues monitor events and sends them in batches with ReportTask: at once for priorities under
 * 11, else every interval (30 s) or when 20 are waiting. Nothing is sent before start.
 */
public class ReportScheduler {
    private final List<ReportBean> queue = new ArrayList<>();
    private volatile boolean started;
    private volatile long interval = 30000L;
    private volatile String reportUrl = "https://monitor-report.example";
    private Context context;

    public static ReportScheduler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final ReportScheduler INSTANCE = new ReportScheduler();
    }

    public void init(Context context) {
        this.context = context;
    }

    public synchronized void start() {
        if (!started) {
            started = true;
            scheduleFlush();
        }
    }

    private void scheduleFlush() {
        // Each run reads interval anew when it reschedules, so setInterval applies from the next
        // period, not to a delay already waiting.
        IoTaskScheduler.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                flush();
                scheduleFlush();
            }
        }, interval);
    }

    public void setInterval(long interval) {
        if (interval > 0) {
            this.interval = interval;
        }
    }

    /**
     * Where the reports are posted.
     */
    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    /**
     * Queues finished call traces as "trace" events.
     */
    public void addTraces(List<TraceBean> traces) {
        // A trace whose fields fail to convert is skipped and the rest still queue; each gets
        // priority 11, so it waits for the timer or the 20-event threshold.
        for (TraceBean trace : traces) {
            JSONObject json = new JSONObject();
            try {
                json.put("nm", "trace");
                json.put("ts", trace.getUpdateTime());
                json.put("id", trace.getId());
                json.put("name", trace.getName());
                json.put("uid", trace.getUid());
                json.put("invoke", trace.getInvoke());
                json.put("chain", trace.getChain());
                json.put("strategy", trace.getStrategy());
                json.put("status", trace.getStatus());
                json.put("value1", trace.getValue1());
            } catch (JSONException e) {
                continue;
            }
            ReportBean bean = new ReportBean();
            bean.name = "trace";
            bean.value = json.toString();
            bean.priority = 11;
            enqueue(bean);
        }
    }

    public void enqueue(ReportBean bean) {
        boolean now;
        synchronized (queue) {
            queue.add(bean);
            // Example: with 19 events waiting, a 20th of priority 11 reaches the threshold and
            // flushes; a priority 5 event flushes even into an empty queue.
            now = bean.priority < 11 || queue.size() >= 20;
        }
        // flush runs outside the lock because it takes the lock itself.
        if (now) {
            flush();
        }
    }

    public void flush() {
        if (!started) {
            return;
        }
        final List<ReportBean> batch;
        synchronized (queue) {
            if (queue.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(queue);
            queue.clear();
        }
        IoTaskScheduler.getInstance().execute(22, new ReportTask(batch));
    }
}
