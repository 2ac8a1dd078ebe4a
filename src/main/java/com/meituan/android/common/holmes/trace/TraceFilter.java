/*
 * Watches the stream of recorded method calls and blacklists method numbers that occur too often.
 * add runs on the recorder's dispatch thread. It buffers logs and counts repeats within one
 * timestamp via countCall. When the buffer reaches 1000 entries, or spans more than 375 ms with at
 * least 15 entries, it hands a copy to analyseBatch on a single background executor. The flushing
 * flag lets one analysis do its work at a time. The blacklist set is replaced rather than changed
 * in place, and it is persisted through HolmesStorage together with the current app hash.
 */
package com.meituan.android.common.holmes.trace;

import android.os.Process;
import android.text.TextUtils;

import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.common.holmes.HolmesStorage;
import com.meituan.android.common.holmes.bean.TraceLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class TraceFilter {

    /**
     * Timestamp of the previous log seen by countCall; zero means no log has been counted yet.
     */
    private long lastMethodTime;

    // 具有一定规则的Thread名字前缀
    private static final String IGNORED_THREAD_PREFIXES[] = {"Timer-",
            "daemon", "tunnel_in", "tunnel_send", "shark_sdk",
            "statistic", "analyse", "ping"};

    private ThreadLocal<Boolean> recursionGuard;

    /**
     * Per-method counts for the timestamp held in lastMethodTime; cleared when the timestamp
     * changes.
     */
    private Map<String, Integer> methodCounts;

    /**
     * Logs gathered since the last analysis; batchStartTime holds the time of the first entry.
     */
    private List<TraceLog> pendingLogs;

    /**
     * Volatile and swapped wholesale by addToBlacklist, so readers on other threads see either the
     * old or the new complete set without locking.
     */
    private volatile Set<String> blacklist;

    private long batchStartTime;

    /**
     * Set by compareAndSet inside the analysis task; while it is true, add clears a full buffer
     * instead of scheduling another analysis.
     */
    private AtomicBoolean flushing = new AtomicBoolean(false);

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    TraceFilter() {
        methodCounts = new HashMap<>();
        recursionGuard = new ThreadLocal<>();

        pendingLogs = new ArrayList<>(1000);
        loadBlacklist();
    }

    /**
     * Keeps the stored blacklist only when the saved hash is non-empty and equals
     * Holmes.getAppHash(); otherwise it starts empty and overwrites the stored copy.
     */
    private void loadBlacklist() {
        String hash = HolmesStorage.getInstance().getSavedAppHash();
        if (TextUtils.isEmpty(Holmes.getAppHash())
                || TextUtils.isEmpty(hash)
                || !TextUtils.equals(hash, Holmes.getAppHash())) {
            // 保存的应用hash与当前不一致，重置黑名单
            blacklist = new HashSet<>();
            HolmesStorage.getInstance().saveBlacklist(blacklist);
            return;
        }
        // Storage may hold no set, hence the empty fallback.
        blacklist = HolmesStorage.getInstance().getBlacklist();
        if (blacklist == null) {
            blacklist = new HashSet<>();
        }
    }

    public void add(TraceLog log) {
        // Once the blacklist holds more than 1500 methods, every log is ignored, not only
        // blacklisted ones.
        if (blacklist != null && blacklist.size() > 1500) {
            return;
        }
        String number = log.methodNumber;
        if (isBlacklisted(number)){
            return;
        }
        long time = log.time;
        // The first log of a new batch fixes batchStartTime for the 375 ms window check below.
        if (pendingLogs.size() == 0){
            batchStartTime = time;
        }

        pendingLogs.add(log);
        countCall(number, time);

        int SIZE = pendingLogs.size();
        // At 1000 entries the batch is analysed for 50 repeats, each counted only when it falls
        // within 25 ms of the previous matching log; if an analysis is already running, the buffer
        // is just cleared to bound memory.
        if (SIZE >= 1000){
            if (flushing.get()){
                pendingLogs.clear();
            } else{
                analyseBatch(50, 25L);
            }
        } else if (time - batchStartTime > 375L
                && SIZE >= 15 && !flushing.get()) {
            analyseBatch(15, null);
        }
    }

    // 统计同一时间戳内方法的调用次数
    private void countCall(String number, long time) {
        // A log at a new timestamp only resets the counts and records the time. Counting starts
        // with the next log sharing that timestamp, so a method is blacklisted on its 10th counted
        // hit after the first log of the tick.
        if (lastMethodTime != 0 && lastMethodTime != time) {
            methodCounts.clear();
        }
        if (lastMethodTime == time) {
            Integer count = methodCounts.get(number);
            if (count == null) {
                count = 0;
            }
            count++;
            if (count >= 10) {
                addToBlacklist(number);
            }
            methodCounts.put(number, count);
        }
        lastMethodTime = time;
    }

    boolean isBlacklisted(String method) {
        return blacklist != null && blacklist.contains(method);
    }

    /**
     * Reads the persisted set from HolmesStorage rather than the in-memory field; returns null
     * when nothing is stored.
     */
    Set<String> getBlacklist() {
        Set<String> black = HolmesStorage.getInstance().getBlacklist();
        if (black == null) {
            return null;
        }
        return black;
    }

    private void analyseBatch(final int repeatThreshold,final Long timeThreshold) {
        // Copying and then clearing lets add keep filling pendingLogs while the task reads the
        // snapshot; after shutdown the snapshot is dropped.
        final List<TraceLog> snapshot = new ArrayList<>(pendingLogs);
        pendingLogs.clear();
        if (executor.isShutdown()){
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // 设置为后台线程优先级
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // If another analysis holds the flag, this snapshot is discarded unanalysed.
                if (flushing.compareAndSet(false, true)) {
                    int SIZE = snapshot.size();
                    // Method numbers already examined, so each distinct method is scanned once,
                    // starting from its first occurrence.
                    List<String> selected = new ArrayList<>();
                    for (int i = 0; i < SIZE; i++) {
                        TraceLog first = snapshot.get(i);
                        if (first == null || first.methodNumber == null || isBlacklisted(first.methodNumber)) {
                            // 已存在黑名单的方法不用再分析
                            continue;
                        }
                        if (selected.contains(first.methodNumber)) {
                            continue;
                        } else {
                            selected.add(first.methodNumber);
                        }
                        // Only later occurrences are counted: with repeatThreshold 15 and no time
                        // limit, a method must appear 16 times in the snapshot.
                        int count = 0;
                        long lastTime = first.time;
                        for (int j = i + 1; j < SIZE; j++) {
                            TraceLog log = snapshot.get(j);
                            if (log == null || log.methodNumber == null
                                    || !first.methodNumber.equals(log.methodNumber)){
                                continue;
                            }
                            if (timeThreshold == null) {
                                count ++;
                                if (count >= repeatThreshold){
                                    addToBlacklist(first.methodNumber);
                                    break;
                                }
                            } else {
                                if (log.time - lastTime <= timeThreshold) {
                                    count++;
                                }
                                /**
                                 * 后续Log项即时不符合时间区间要求，也要将lastTime更新，否则会造成被误统计。
                                 * 例如 timeThreshold = 10
                                 * log1 - 0 - A
                                 * log2 - 5 - B
                                 * log3 - 12 - A
                                 * log4 - 19- B
                                 * log1到log4都被统计进去了，实际上它们之间的差值都大于了10
                                 */
                                lastTime = log.time;
                            }

                            if (count >= repeatThreshold) {
                                addToBlacklist(first.methodNumber);
                                break;
                            }
                        }
                    }
                    flushing.set(false);
                }
            }
        });
    }

    public void shutdown(){
        executor.shutdown();
    }

    /**
     * Synchronized so that additions from countCall and from the executor cannot lose each other's
     * entries in the copy-and-swap. Saving the app hash lets loadBlacklist accept the stored set
     * on the next start.
     */
    private synchronized void addToBlacklist(String number) {
        Set<String> black = new HashSet<>(blacklist);
        black.add(number);
        blacklist = black;

        HolmesStorage.getInstance().saveBlacklist(blacklist);
        HolmesStorage.getInstance().saveAppHash(Holmes.getAppHash());
    }

}
