/*
 * Collects trace notifications for enter, exit and error into a keyed pending map, and merges a
 * later exit or error into the entry recorded at enter. Writing to the map and draining it both
 * hold the processor's monitor. recordTrace creates a single flush task lazily and hands it to the
 * thread pool wrapper once the time or size threshold is met. When the task runs, it takes and
 * clears everything pending. flushTraces then turns each trace ID of each trace into a TraceBean,
 * merges beans that share an ID, and passes them to ReportScheduler.
 */
package com.sankuai.xm.monitor.report;

import com.sankuai.xm.base.trace.TraceInfo;
import com.sankuai.xm.base.trace.TraceListener;
import com.sankuai.xm.base.trace.ReportStrategy;
import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.base.util.StringUtils;
import com.sankuai.xm.extendwrapper.ThreadPoolWrapper;
import com.sankuai.xm.log.Logger2;
import com.sankuai.xm.monitor.ElephantMonitorService;
import com.sankuai.xm.monitor.ReportInfo;
import com.sankuai.xm.monitor.report.db.TraceBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class TraceProcessor implements TraceListener {
    /**
     * Insertion order is kept, so flushed beans follow the order in which traces were first
     * recorded; keys come from traceKey.
     */
    private final Map<String, TraceInfo> pendingTraces = new LinkedHashMap<>();
    private TraceFlushTask flushTask;

    @Override
    public void onEnter(TraceInfo traceInfo) {
        recordTrace(traceInfo, 1);
    }

    @Override
    public void onExit(TraceInfo traceInfo) {
        recordTrace(traceInfo, 2);
    }

    @Override
    public void onError(TraceInfo traceInfo) {
        recordTrace(traceInfo, 3);
    }

    /**
     * traceState is 1 for enter, 2 for exit and 3 for error; exit and error are handled the same
     * way.
     */
    private void recordTrace(TraceInfo traceInfo, int traceState) {
        boolean isFlush = false;
        synchronized (this) {
            String key = traceKey(traceInfo);
            if (traceState == 1) {
                // A second enter with the same key replaces the earlier entry.
                pendingTraces.put(key, traceInfo);
            } else {
                TraceInfo find = pendingTraces.get(key);
                if (find == null) {
                    // An exit with no matching enter is stored as it is. The return skips the
                    // flush check, so this case alone never schedules a flush.
                    pendingTraces.put(key, traceInfo);
                    return;
                } else if (traceInfo == find) {
                    // The stored entry is this very object, so there is nothing to merge.
                    return;
                } else {
                    // Exit data overwrites the entry's throwable, exit time and return value, and
                    // the throwable list is appended rather than replaced.
                    find.setThrowable(traceInfo.getThrowable());
                    find.setExitTime(traceInfo.getExitTime());
                    find.setRetValue(traceInfo.getRetValue());
                    List<Throwable> throwables = traceInfo.getThrowables();
                    if (!CollectionUtils2.isEmpty(throwables)) {
                        for (Throwable throwable : throwables) {
                            find.addThrowable(throwable);
                        }
                    }
                }
            }

            if (flushTask == null) {
                flushTask = new TraceFlushTask();
                // Because lastFlushTime starts at 0, the first check always passes on time.
                flushTask.lastFlushTime = 0;
            }

            long forlastFileInfoFluhTime = flushTask.lastFlushTime;
            // 距上次刷新不足1秒且积压不足50条时暂不刷新
            if ((System.currentTimeMillis() - forlastFileInfoFluhTime >= 1 * 1000 || pendingTraces.size() >= 50) && !flushTask.scheduled) {
                flushTask.lastFlushTime = System.currentTimeMillis();
                flushTask.scheduled = true;
                isFlush = true;
            }
        }
        if (isFlush) {
            // Called after the lock is released, so the monitor is not held across the call into
            // the pool.
            ThreadPoolWrapper.getInstance().scheduleRepeating(flushTask, 1 * 1000);
        }
    }

    /**
     * Joins id2 with the string form of the trace ID set, so the same id2 under a different ID set
     * is a separate entry.
     */
    private String traceKey(TraceInfo traceInfo) {
        return traceInfo.getId2() + "#" + traceInfo.getAllTraceIds();
    }

    private class TraceFlushTask implements Runnable {
        long lastFlushTime;
        boolean scheduled;

        @Override
        public void run() {
            List<TraceInfo> traceInfoList = null;
            // Copying and clearing under the same monitor as recordTrace means no trace recorded
            // in between is lost; the flush itself runs outside the lock.
            synchronized (TraceProcessor.this) {
                if (pendingTraces.size() > 0) {
                    traceInfoList = new ArrayList<>(pendingTraces.values());
                    pendingTraces.clear();
                }
            }
            flushTraces(traceInfoList);
        }
    }

    private void flushTraces(List<TraceInfo> traceInfos) {
        if (!CollectionUtils2.isEmpty(traceInfos)) {
            Map<String, TraceBean> traceBeans = new LinkedHashMap<>();
            for (TraceInfo traceInfo : traceInfos) {
                Set<String> traceIds = traceInfo.getAllTraceIds();
                if (!CollectionUtils2.isEmpty(traceIds)) {
                    // Read once per trace; currentUid gives 0 when there is no report info.
                    long uid = currentUid();
                    for (String traceId : traceIds) {
                        if (!StringUtils.isEmpty(traceId)) {
                            long updateTime = System.currentTimeMillis();
                            TraceBean traceBean = new TraceBean();
                            traceBean.setId(traceId);
                            traceBean.setName(traceInfo.getName2());
                            traceBean.setStrategy(strategyCode(traceInfo.getReportStrategy()));
                            traceBean.setInvoke(shortenPackage(traceInfo.getInvokeStackString()));
                            // When no entry time is set, creation time falls back to the current
                            // time.
                            traceBean.setCreateTime(traceInfo.getEntryTime() > 0 ? traceInfo.getEntryTime() : updateTime);
                            traceBean.setUpdateTime(updateTime);
                            // The default timeout is 300000 ms, so an entry at 10000 gets a finish
                            // line of 310000.
                            long timeout = traceInfo.getTimeout() > 0 ? traceInfo.getTimeout() : 5 * 60 * 1000;
                            traceBean.setFinishLine(traceBean.getCreateTime() + timeout);
                            traceBean.setChain(toChainJson(traceInfo));
                            traceBean.setUid(uid + "");
                            traceBean.setExpectedAsValue1(traceInfo.getExcludes());
                            traceBean.setAncestor(traceInfo.isAncestor());
                            // Bits: 1 means success, 2 means completed, 4 means excludes present;
                            // a completed failed trace with excludes gets 6.
                            if (traceInfo.isSuccess()) {
                                traceBean.setStatus(traceBean.getStatus() | 1);
                            }
                            if (traceInfo.isCompleted()) {
                                traceBean.setStatus(traceBean.getStatus() | 2);
                            }
                            if (!CollectionUtils2.isEmpty(traceInfo.getExcludes())) {
                                traceBean.setStatus(traceBean.getStatus() | 4);
                            }

                            // When two traces in one batch share a trace ID, the later bean is
                            // merged into the earlier one, so the map keeps one bean per ID.
                            TraceBean find =  traceBeans.get(traceId);
                            if (find != null) {
                                find.update(traceBean);
                            } else {
                                traceBeans.put(traceId, traceBean);
                            }
                        }
                    }
                }
            }
            Logger2.info("TraceProcessor", "::traceBeans = " + traceBeans.size());
            if (traceBeans.size() > 0) {
                ReportScheduler.getInstance().addTraces(new ArrayList<TraceBean>(traceBeans.values()));
            }
        }
    }

    private String toChainJson(TraceInfo traceInfo) {
        JSONObject traceJson = new JSONObject();
        try {
            traceJson.put("p", traceInfo.getArgs() == null ? null : Arrays.toString(traceInfo.getArgs()));
            traceJson.put("r", traceInfo.getRetValue());
            traceJson.put("n", traceInfo.getName2());
            traceJson.put("tn", String.format("%s:%s", traceInfo.getThreadId(), traceInfo.getThreadName()));
            traceJson.put("id", traceInfo.getId2());
            traceJson.put("st", traceInfo.getEntryTime());
            // Duration is written only when an exit time is recorded; entry 1000 and exit 1250
            // give 250.
            if (traceInfo.getExitTime() > 0) {
                traceJson.put("t", traceInfo.getExitTime() - traceInfo.getEntryTime());
            }
            traceJson.put("e", topFrameLocation(traceInfo.getThrowable()));
            traceJson.put("w", stackSummary(traceInfo.getThrowables()));
        } catch (Exception e) {
            Logger2.exception("TraceProcessor", e);
        }
        return "[".concat(shortenPackage(traceJson.toString())).concat("]");
    }

    /**
     * Gives "line:class:method" for the first stack frame, for example "42:Foo:bar", or null when
     * there is no throwable or no frames.
     */
    private String topFrameLocation(Throwable throwable) {
        String ret = null;
        if (throwable != null) {
            StackTraceElement[] stackTraceElements = throwable.getStackTrace();
            if (stackTraceElements != null && stackTraceElements.length > 0) {
                ret = String.format("%s:%s:%s", stackTraceElements[0].getLineNumber(), stackTraceElements[0].getClassName(), stackTraceElements[0].getMethodName());
            }
        }
        return ret;
    }

    /**
     * Each throwable adds a trailing comma, so two give
     * "[12:java.lang.IllegalStateException,30:java.io.IOException,]"; a throwable with no frames
     * adds only the comma.
     */
    private String stackSummary(List<Throwable> throwables) {
        String ret = null;
        if (throwables != null && throwables.size() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("[");
            for (Throwable throwable : throwables) {
                StackTraceElement[] stackTraceElements = throwable.getStackTrace();
                if (stackTraceElements != null && stackTraceElements.length > 0) {
                    builder.append(stackTraceElements[0].getLineNumber()).append(":").append(throwable.getClass().getName());
                }
                builder.append(",");
            }
            builder.append("]");
            ret = builder.toString();
        }
        return ret;
    }

    /**
     * Replaces every occurrence of the package prefix with a single dot, so class names keep only
     * the rest of their path.
     */
    private String shortenPackage(String raw) {
        return raw == null ? null : raw.replace("com.sankuai.xm.", ".");
    }

    private long currentUid() {
        ReportInfo reportInfo = ElephantMonitorService.getInstance().getReportInfo();
        return reportInfo == null ? 0 : reportInfo.getUserId();
    }

    /**
     * Only ONLY_FAIL maps to 1; null and every other strategy map to 0.
     */
    private int strategyCode(ReportStrategy strategy2) {
        int strategyCode = 0;
        if (strategy2 != null) {
            switch (strategy2) {
                case ONLY_FAIL:
                    strategyCode = 1;
                    break;
            }
        }

        return strategyCode;
    }
}
