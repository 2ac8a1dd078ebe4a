/*
 * Gates metric records before they are cached for upload or passed to the report manager,
 * optionally under remotely configured daily limits. Accepted version-1 records go into an
 * in-memory queue that is emptied through drainRecords. Version-2 records go straight to the
 * report manager. Version-3 records take both paths. When limits are on, per-key and total
 * counters for each path decide acceptance. Those counters are saved to CIP storage whenever an
 * activity pauses, and are merged back once on a metrics-thread task after init or on returning to
 * the foreground.
 */
package com.meituan.metrics.cache;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.cipstorage.CipStorageCenter;
import com.meituan.metrics.MetricsApp;
import com.meituan.metrics.cache.db.CacheDbHelper;
import com.meituan.metrics.config.ConfigManager;
import com.meituan.metrics.config.MetricsRemoteConfig;
import com.meituan.metrics.config.MetricsRemoteConfigV2;
import com.meituan.metrics.lifecycle.ActivityLifecycleListener;
import com.meituan.metrics.lifecycle.ActivityLifecycleMonitor;
import com.meituan.metrics.lifecycle.AppStateListener;
import com.meituan.metrics.model.MetricsModel;
import com.meituan.metrics.net.report.ReportManager;
import com.meituan.metrics.sampler.cpu.CpuMetric;
import com.meituan.metrics.sampler.memory.MemoryMetricBase;
import com.meituan.metrics.util.MetricsLogger;
import com.meituan.metrics.util.thread.ThreadManager;
import com.meituan.metrics.util.thread.ThreadTask;
import com.sankuai.common.utils.CollectionUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class MetricsCache implements ActivityLifecycleListener, AppStateListener {

    private static volatile MetricsCache instance;
    private int limit = Integer.MAX_VALUE;
    private MetricsRemoteConfig remoteConfig;

    private CipStorageCenter cipStorage;

    // 缓存打点历史
    private Map<String, Integer> reportRecords = new ConcurrentHashMap<>();
    // 缓存自定义打点
    private Map<String, Integer> reportRecordsV2 = new ConcurrentHashMap<>();
    private int reportCount = 0;
    private int reportCountV2 = 0;
    /**
     * Chooses between the unlimited path (routeRecord) and the counted path (recordWithLimits). It
     * also stops the counters from being saved or reloaded on lifecycle events while limits are
     * off.
     */
    private boolean remoteLimitEnabled = false;
    // Set by the first load on the metrics thread; the stored counts are added only once.
    private boolean recordsLoaded = false;

    /**
     * The queue is unbounded, so offer fails only if it holds Integer.MAX_VALUE items. Records
     * stay here until drainRecords moves them out.
     */
    private BlockingQueue<MetricsModel> pendingRecords = new LinkedBlockingQueue<>();

    /**
     * Registration happens once, because the instance is a singleton. After that, activity pauses
     * and foreground changes drive saving and reloading of the counters.
     */
    private MetricsCache() {
        ActivityLifecycleMonitor.getInstance().addActivityObserver(this);
        ActivityLifecycleMonitor.getInstance().addStateListener(this);
    }

    public static MetricsCache getInstance() {
        if (instance == null) {
            synchronized (MetricsCache.class) {
                if (instance == null) {
                    instance = new MetricsCache();
                }
            }
        }
        return instance;
    }

    /**
     * The storage handle must exist before the posted task runs, because the load and the database
     * helper both read it.
     */
    public void init(final Context context) {
        cipStorage = CipStorageCenter.instance(context, "metrics_cache", 2);

        ThreadManager.getInstance().execute(new ThreadTask() {
            @Override
            public void doTask() {
                loadReportRecords();
                CacheDbHelper.init(cipStorage);
            }
        });

    }


    /**
     * Limits turn on when either config has a positive dayLimit or dayLimitPerPage. For example, a
     * v1 config with dayLimit 0 and dayLimitPerPage 5, and no v2 config, enables them. Both
     * configs null, or both with no positive limit, disables them.
     */
    public void updateConfig(MetricsRemoteConfig remoteConfig, MetricsRemoteConfigV2 remoteConfigV2) {
        this.remoteConfig = remoteConfig;

        if (remoteConfig == null && remoteConfigV2 == null) {
            remoteLimitEnabled = false;
        } else if (remoteConfig == null && remoteConfigV2 != null && remoteConfigV2.dayLimitPerPage <= 0 && remoteConfigV2.dayLimit <= 0) {
            remoteLimitEnabled = false;
        } else if (remoteConfigV2 == null && remoteConfig != null && remoteConfig.dayLimitPerPage <= 0 && remoteConfig.dayLimit <= 0) {
            remoteLimitEnabled = false;
        } else if (!(remoteConfig == null || (remoteConfig.dayLimitPerPage <= 0 && remoteConfig.dayLimit <= 0)) || !(remoteConfigV2 == null || (remoteConfigV2.dayLimitPerPage <= 0 && remoteConfigV2.dayLimit <= 0))) {
            remoteLimitEnabled = true;
        } else {
            remoteLimitEnabled = false;
        }
    }


    private void loadReportRecords() {
        ThreadManager.getInstance().execute(new ThreadTask() {
            @Override
            public void doTask() {
                // A later load reads back what this process saved, which the live counts already
                // hold, so adding it again would count it twice.
                if (recordsLoaded) {
                    return;
                }
                recordsLoaded = true;
                // Stored counts are added to the live ones rather than replacing them, so records
                // counted before the load finished are kept.
                mergeCounts(reportRecords, CacheDbHelper.loadRecords("reportRecord_", cipStorage, new ConcurrentHashMap<String, Integer>()));
                reportCount += CacheDbHelper.loadCount("reportcount", cipStorage);

                mergeCounts(reportRecordsV2, CacheDbHelper.loadRecords("reportRecord_v2_", cipStorage, new ConcurrentHashMap<String, Integer>()));
                reportCountV2 += CacheDbHelper.loadCount("reportcount_v2", cipStorage);
            }
        });
    }

    private void mergeCounts(Map<String, Integer> target, Map<String, Integer> loaded) {
        if (loaded == null) {
            return;
        }
        for (Map.Entry<String, Integer> entry : loaded.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                // A key present in both maps gets the sum. For example, live {"a":2} plus loaded
                // {"a":3} gives {"a":5}. Entries with a null key or null value are skipped.
                target.put(entry.getKey(), getCount(target, entry.getKey()) + entry.getValue());
            }
        }
    }

    private void dispatchRecord(MetricsModel model) {
        MetricsApp.getInstance().getInterceptor().onRecord(model);
    }

    public void addRecord(MetricsModel data) {

        // Null or non-reportable models are dropped before any counting.
        if (data == null || !data.isReportable()) {
            return;
        }
        // 如果没限制远程配置限制，那么直接加入队列
        if (!remoteLimitEnabled) {
            routeRecord(data);
        } else {
            // 远程限制开关打开，那么处理限制
            recordWithLimits(data);
        }

    }

    private void routeRecord(MetricsModel model) {
        // Version -1 and any version other than 1, 2 or 3 are dropped without being queued or
        // reported.
        if (model == null || model.version == -1) {
            return;
        }
        if (model.version == 1) {
            enqueueRecord(model);
        } else if (model.version == 2) {
            ReportManager.getInstance().report(model);
        } else if (model.version == 3) { // 全部都发送
            enqueueRecord(model);
            ReportManager.getInstance().report(model);
        }
    }

    /**
     * Counters grow only on this path, so records taken while limits were off never count against
     * a later limit.
     */
    private void recordWithLimits(MetricsModel model) {
        if (model.version != -1) { // 数据无效，不需要缓存按也不需要送往v2

            boolean addToCache = false;
            boolean addToCacheV2 = false;
            // Any version other than -1, 1 or 2 falls into the last branch and is checked against
            // both configs. A missing config leaves its flag false, so that path is skipped.
            if (model.version == 1) {
                // 1. model.version == 1
                MetricsRemoteConfig remoteConfig = ConfigManager.getInstance().getRemoteConfig();
                if (remoteConfig != null) {
                    addToCache = isUnderLimit(model, remoteConfig.dayLimit, remoteConfig.dayLimitPerPage, reportCount, reportRecords, remoteConfig.normalRanges);
                }
            } else if (model.version == 2) {
                // 2. model.version == 2
                MetricsRemoteConfigV2 remoteConfigV2 = ConfigManager.getInstance().getRemoteConfigV2();
                if (remoteConfigV2 != null) {
                    addToCacheV2 = isUnderLimit(model, remoteConfigV2.dayLimit, remoteConfigV2.dayLimitPerPage, reportCountV2, reportRecordsV2, null);
                }
            } else {
                // 3. model.version == 3
                MetricsRemoteConfig remoteConfig = ConfigManager.getInstance().getRemoteConfig();
                MetricsRemoteConfigV2 remoteConfigV2 = ConfigManager.getInstance().getRemoteConfigV2();
                if (remoteConfig != null) {
                    addToCache = isUnderLimit(model, remoteConfig.dayLimit, remoteConfig.dayLimitPerPage, reportCount, reportRecords, remoteConfig.normalRanges);
                }
                if (remoteConfigV2 != null) {
                    addToCacheV2 = isUnderLimit(model, remoteConfigV2.dayLimit, remoteConfigV2.dayLimitPerPage, reportCountV2, reportRecordsV2, null);
                }
            }


            // 针对满足限制的数据进行缓存
            if (addToCache) {
                // Counting only after a successful offer keeps the counters in step with what was
                // actually queued.
                if (enqueueRecord(model)) {
                    reportCount++;
                    incrementCount(reportRecords, model.getKey());
                }
            }
            // Version-2 reports are counted unconditionally, because report returns no result
            // here.
            if (addToCacheV2) {
                ReportManager.getInstance().report(model);
                reportCountV2++;
                incrementCount(reportRecordsV2, model.getKey());
            }

        }
    }


    private void incrementCount(Map<String, Integer> reportRecords, String key) {
        if (!TextUtils.isEmpty(key) && reportRecords != null) {

            int count = getCount(reportRecords, key);
            if (count >= 0) {
                reportRecords.put(key, ++count);
            } else {
                reportRecords.put(key, 1);
            }
        }
    }


    /**
     * @return true表示不超限
     */
    private boolean isUnderLimit(MetricsModel model, int limit, int pageLimit, int deviceCount, Map<String, Integer> countRecords, List<MetricsRemoteConfig.NormalRanges> normalRanges) {
        // Acceptance starts as true, so with no positive limit of either kind every record passes.
        boolean addToCache = true;
        String key = model.getKey();
        // The per-key limit applies only to a real key (not empty, not "default"), a non-zero
        // pageLimit, and a non-empty count map. In particular, while the map is still empty, only
        // the device total is checked.
        if (!TextUtils.isEmpty(key) && !TextUtils.equals(key, "default") && pageLimit != 0 && countRecords != null && countRecords.size() > 0) {
            //页面存在限制
            int count = getCount(countRecords, key);
            // getCount yields 0 for an unseen key, so a new key passes whenever pageLimit is
            // positive. For example, with pageLimit 3, a key already counted 3 times is rejected.
            if (count >= 0) {
                if (count < pageLimit) {
                    addToCache = true;
                } else {
                    addToCache = false;
                }
            } else { // 指标是个新指标
                addToCache = true;
            }
            // 针对设备进行总数控制
            if (limit > 0) {
                //页面总数据设备限制不为0,则需要受总的数目限制
                addToCache = addToCache && (deviceCount < limit);
            }
            // A record rejected by either limit is still accepted when its value falls inside a
            // configured normal range. Only the v1 path supplies ranges; the v2 path passes null.
            if (!addToCache && !CollectionUtils.isEmpty(normalRanges)) {
                // 满足正常范围的须被上报
                addToCache = isInNormalRange(model, normalRanges);
            }

        } else {
            // 如果页面限制值等于0,那么忽略该限制
            if (limit > 0) {
                // Without a per-key check only the device total counts. For example, with limit
                // 100 and deviceCount 100, the record is rejected.
                addToCache = deviceCount < limit;
            }
        }
        return addToCache;
    }

    private int getCount(Map<String, Integer> countRecords, String key) {
        Object obj = countRecords.get(key);
        // Missing keys and non-numeric values both read as 0.
        return !(obj instanceof Number) ? 0 : ((Number) obj).intValue();
    }

    /**
     * 默认都进来应该时线程安全的
     */
    private boolean enqueueRecord(MetricsModel data) {
        MetricsLogger.log("Metrics", "addToCacheReal", data);
        // Interceptors hear about the record only once it is actually in the queue.
        boolean ret = pendingRecords.offer(data);
        if (ret) {
            dispatchRecord(data);
        }
        return ret;

    }


    /**
     * @return true表示落在正常范围内
     */
    private boolean isInNormalRange(MetricsModel data, List<MetricsRemoteConfig.NormalRanges> normalRanges) {
        // 判断指标是否是正常指标,category不为空的是正常指标
        String category = data.getCategory();
        // Memory and CPU metrics take their category from the metric name instead of
        // getCategory(). If the resulting category is empty, the record is never treated as
        // normal.
        if (data instanceof MemoryMetricBase) {
            MemoryMetricBase memoryData = (MemoryMetricBase) data;
            category = memoryData.getMetricName();
        } else if (data instanceof CpuMetric) {
            CpuMetric cpuData = (CpuMetric) data;
            category = cpuData.getAvgMetricName();
        }

        if (!TextUtils.isEmpty(category)) {
            for (MetricsRemoteConfig.NormalRanges range : normalRanges) {
                double value = data.getValue();
                if (data instanceof MemoryMetricBase) {
                    MemoryMetricBase memoryData = (MemoryMetricBase) data;
                    value = memoryData.getMemoryValue();
                }
                // A range result of 0 means the value is inside that range. The first matching
                // range is enough to accept the record.
                if (range.getRange(category, value) == 0) {
                    return true;
                }
            }

        }
        return false;
    }


    /**
     * drainTo removes the moved records, so each queued record is handed out once.
     */
    public void drainRecords(Collection<? super MetricsModel> models) {
        pendingRecords.drainTo(models);
    }

    @Override
    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

        // The counters are saved only while limits are on. The tasks read the live maps and totals
        // when they run, not when they are posted.
        if ( !remoteLimitEnabled) {
            return;
        }
        //当Activity暂停时，判断reportRecrods字典是否为空，不为空则保存到cp
        if (reportRecords != null && reportRecords.size() > 0) {
            ThreadManager.getInstance().execute(new ThreadTask() {
                @Override
                public void doTask() {
                    // The v1 and v2 counters use separate key prefixes, so each set loads back
                    // into its own map.
                    CacheDbHelper.saveRecords("reportRecord_", reportRecords, cipStorage);
                    CacheDbHelper.saveCount("reportcount", reportCount, cipStorage);
                }
            });
        }

        if (reportRecordsV2 != null && reportRecordsV2.size() > 0) {
            ThreadManager.getInstance().execute(new ThreadTask() {
                @Override
                public void doTask() {
                    CacheDbHelper.saveRecords("reportRecord_v2_", reportRecordsV2, cipStorage);
                    CacheDbHelper.saveCount("reportcount_v2", reportCountV2, cipStorage);
                }
            });
        }
    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onForeground() {
        if (!remoteLimitEnabled) {
            return;
        }
        // app切换到前台时，如果reportRecrods为空则重新从cp读取
        if (reportRecords == null || reportRecords.size() == 0) {
            // After the first successful load, the recordsLoaded flag turns this call into a no-op
            // even when the map is empty.
            loadReportRecords();
        }
    }
}
