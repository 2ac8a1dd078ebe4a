/*
 * Runs all event storage and reporting on one daemon worker thread, so the cache insert, the
 * decision to report and the upload loop never overlap with each other or with config tasks.
 * `store` adds an event with its environment to the database cache, then either reports at once or
 * schedules a single delayed report. `report` takes the oldest cached rows in batches of `BATCH`,
 * uploads each batch with retries, and deletes a batch only after the server has accepted it. The
 * `reportScheduled` flag is the state that `store` and `report` share, and only the worker thread
 * reads or writes it.
 */
package com.meituan.android.common.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.statistics.InnerDataBuilder.InnerDataBuildManager;
import com.meituan.android.common.statistics.Interface.AbsEnvironment;
import com.meituan.android.common.statistics.Interface.IEnvironment;
import com.meituan.android.common.statistics.cache.CacheFactory;
import com.meituan.android.common.statistics.cache.ICacheHandler;
import com.meituan.android.common.statistics.channel.Channel;
import com.meituan.android.common.statistics.config.Config;
import com.meituan.android.common.statistics.downgrading.DowngradingManager;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.entity.EventLevel;
import com.meituan.android.common.statistics.network.NetworkController;
import com.meituan.android.common.statistics.session.SessionManager;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.common.statistics.utils.LogUtil;
import com.meituan.uuid.GetUUID;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's worker thread: stores events in the cache, loads configs, and reports the cached
 * events (urgent ones at once, the others in batches).
 */
public class StatisticsHandler {
    /** How long normal events wait in the cache before their batch is reported (ms). */
    public static long reportDelay = 15000;
    /**
     * Most rows taken from the cache per upload; with 450 cached events `report` sends 200, 200
     * and then 50, and stops when the next query comes back empty.
     */
    private static final int BATCH = 200;
    private static final StatisticsHandler INSTANCE = new StatisticsHandler();

    /**
     * A single thread runs every task in submission order, so `reportScheduled` and the cache
     * calls need no locking of their own.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "statistics");
            // As a daemon, this thread does not keep the process alive on its own.
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * True while a delayed report is waiting, so a stream of normal events schedules one timer
     * rather than one per event.
     */
    private boolean reportScheduled;
    /** The APK's channel, read once. */
    private static String channel;

    public static StatisticsHandler getInstance() {
        return INSTANCE;
    }

    /** Runs a config task on the worker thread. */
    public void getConfig(Runnable task) {
        // Config tasks share the worker queue with `store` and `report`, so they run between those
        // tasks and never alongside them.
        executor.execute(task);
    }

    /** Stores the event; events written before Statistics.init are dropped. */
    public void store(final EventInfo info) {
        final Context context = Statistics.getContext();
        if (context == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The switch and the report threshold are read again for every stored event, so a
                // config change applies to the next event.
                Config config = new Config(context);
                if (!config.isSwitchOn()) {
                    return;
                }
                JSONObject evs = InnerDataBuildManager.processDataOnStore(context, info.toJson());
                ICacheHandler cache = CacheFactory.getDBCacheHandler(context);
                // The environment is taken at store time, so a batch reports the values each event
                // had when it was written, not when it was sent.
                cache.insert(info.category, evs, environment(context));
                // `getCount(Long.MAX_VALUE)` counts every row; with a threshold of 50, the event
                // that makes the 50th row is reported at once without waiting for `reportDelay`.
                if (info.level == EventLevel.URGENT || cache.getCount(Long.MAX_VALUE) >= config.getReportCount()) {
                    report();
                } else if (!reportScheduled) {
                    // The flag is set before scheduling, so later normal events inside the delay
                    // window only add rows to the cache.
                    reportScheduled = true;
                    executor.schedule(new Runnable() {
                        @Override
                        public void run() {
                            report();
                        }
                    }, reportDelay, TimeUnit.MILLISECONDS);
                }
            }
        });
    }

    /** Reports all cached events now. */
    public void flush() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                report();
            }
        });
    }

    private void report() {
        // Cleared first, so an event stored after this report starts can schedule a fresh timer.
        reportScheduled = false;
        Context context = Statistics.getContext();
        // With HTTP switched off the events stay in the cache for a later report.
        if (context == null || !DowngradingManager.getInstance(context).isHttpSwitchOn()) {
            return;
        }
        Config config = new Config(context);
        ICacheHandler cache = CacheFactory.getDBCacheHandler(context);
        List<ICacheHandler.Event> events;
        while (!(events = cache.query(BATCH)).isEmpty()) {
            // The hook may rewrite the batch, and the returned list is what gets sent and later
            // deleted.
            events = InnerDataBuildManager.processDataOnReport(context, events);
            JSONArray body = new JSONArray();
            try {
                for (ICacheHandler.Event event : events) {
                    body.put(new JSONObject().put("category", event.getCategory())
                            .put("env", event.getEnvironment()).put("evs", event.getEvs()));
                }
            } catch (Exception e) {
                LogUtil.e("statistics", "StatisticsHandler - report: " + e.getMessage(), e);
            }
            boolean ok = false;
            // A try count of 3 allows up to three uploads; the start hook gets true only on
            // retries, and a count of 0 or less sends nothing.
            for (int i = 0; i < config.getTryCount() && !ok; i++) {
                InnerDataBuildManager.processDataOnNetworkStart(i > 0);
                ok = NetworkController.report(body.toString());
                InnerDataBuildManager.processDataOnNetworkFinish();
            }
            // On failure the batch stays cached and the loop ends, so the next store or flush
            // sends the same oldest rows again.
            if (!ok) {
                return;
            }
            // Deleting after a successful upload makes the next query return the following oldest
            // rows.
            cache.delete(events);
        }
    }

    /** The environment ("env") of an event: app, device, session and the channel's shared values. */
    private static JSONObject environment(Context context) {
        IEnvironment env = Statistics.getEnvironment();
        String appName = env == null ? null : env.getAppName();
        String app = env instanceof AbsEnvironment ? ((AbsEnvironment) env).getAPP() : null;
        JSONObject json = new JSONObject();
        try {
            // The shared channel values go in first, so the fixed keys written below replace any
            // channel value with the same name.
            for (Map.Entry<String, String> entry : Channel.getEnvironment().entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            json.put("appnm", TextUtils.isEmpty(appName) ? AppUtil.getApplicationName(context) : appName);
            json.put("app", TextUtils.isEmpty(app) ? AppUtil.getVersionName(context) : app);
            // The channel is looked up once and then kept in the static field for later events.
            if (channel == null) {
                channel = com.meituan.android.common.unionid.oneid.util.AppUtil.getChannel(context);
            }
            json.put("ch", channel);
            json.put("uuid", GetUUID.getInstance().getUUID(context));
            json.put("msid", SessionManager.getSession());
            json.put("os", "Android");
            json.put("sdk_ver", "4.26.0");
        } catch (Exception e) {
            // A failure partway through leaves the keys written so far, and that partial object is
            // still stored.
            LogUtil.e("statistics", "StatisticsHandler - environment: " + e.getMessage(), e);
        }
        return json;
    }
}
