/*
 * Wraps the trace-log database behind a lazily created singleton. It forwards path, count, paged,
 * grouped and insert calls to TraceDatabase, turning a null database into null, 0 or a no-op.
 * runQuery looks up a pending TraceQuery by key, runs the query its type selects, and passes the
 * result as JSON to that query's callback. An optional ErrorListener supplies a record limit and
 * receives reported errors.
 */
package com.meituan.android.common.holmes.db;

import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.meituan.android.common.holmes.bean.Data;
import com.meituan.android.common.holmes.bean.TraceLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 封装所有TraceDB操作<br/>
 */
public class TraceDBManager {

    /**
     * The holder defers building the instance until getInstance first touches it, and class
     * initialization makes that happen once across threads.
     */
    private static final class InstanceHolder {

        private static final TraceDBManager INSTANCE = new TraceDBManager();
    }

    public static TraceDBManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private TraceDatabase database = TraceDatabase.getInstance();

    private ErrorListener listener;

    private int pendingCount = 0;

    private SparseArray<TraceQuery> pendingQueries = new SparseArray<>();

    /**
     * 获取数据库文件路径
     *
     * @return 数据库文件路径
     */
    public String getDatabasePath() {
        return database == null ? null : database.getDatabasePath();
    }
    
    /**
     * 获取当前存储的 TraceLog 记录数
     *
     * @return 数量
     */
    public int getRecordCount() {
        return database == null ? 0 : database.getRecordCount();
    }

    private List<TraceLog> queryPage(
            final String keyword, final int pageIndex,
            final int pageSize) {
        return database == null ? null : database.queryPage(keyword, pageIndex, pageSize);
    }

    private List<TraceLog> queryByTime(
            final long startTime, final long endTime, final String tag,
            @DIRECTION final int direction) {
        return database == null ? null : database.queryByTime(startTime, endTime, tag, direction);
    }

    public List<List<TraceLog>> queryGrouped(
            final String keyword, final int pageIndex, final int pageSize, final int groupSize) {
        return database == null ? null : database.queryGrouped(keyword, pageIndex, pageSize, groupSize);
    }

    public void insertLogs(final Collection<TraceLog> logs) {
        if (logs == null || logs.isEmpty()) {
            return;
        }
        if (database != null) {
            database.insertLogs(logs);
        }
    }

    public int getLimit() {
        // Returns the listener's max count only when a listener exists and the count is positive,
        // so a count of 0 or no listener yields -1.
        return listener != null && listener.getMaxCount() > 0 ? listener.getMaxCount() : -1;
    }

    public void reportError(final Throwable e, final boolean isFatal) {
        if (listener != null) {
            listener.onError(e, isFatal);
        }
    }

    public interface ResultCallback {

        void onResult(@Nullable String json);
    }

    /**
     * 查询结果，TraceLog集合转为Json格式
     *
     * @param logs TraceLog集合
     * @return 返回集合Json格式字符串
     */
    @Nullable
    private static String toJson2(@Nullable final List<TraceLog> logs) {
        if (logs == null) {
            return null;
        }
        // The logs become the single element of an outer list, so the serialized Data carries one
        // group holding every row.
        Data data = new Data("-1", "trace");
        data.setTraceLog(Collections.singletonList(logs));
        return com.meituan.android.common.holmes.util.GsonUtil
                .getGson()
                .toJson(data);
    }

    private static class TraceQuery {

        public int type;

        public long startTime;

        public long endTime;

        public String keyword;

        public String tag;

        public int pageIndex;

        public int pageSize;

        public ResultCallback callback;
    }

    public void runQuery(final int hash) {
        // Lookup, query and callback all run under the manager's lock, so concurrent runQuery
        // calls are serialized and the callback executes while the lock is held.
        synchronized (this) {
            final TraceQuery query = pendingQueries.get(hash);
            if (query == null || query.callback == null) {
                return;
            }

            List<TraceLog> logs = null;

            // Type 0 runs a keyword page query and type 1 a time-range query with pageIndex in the
            // direction slot; any other type leaves logs null, so the callback receives null.
            switch (query.type) {
                case 0:
                    logs = queryPage(query.keyword, query.pageIndex, query.pageSize);
                    break;
                case 1:
                    logs =
                            queryByTime(
                                    query.startTime, query.endTime,
                                    query.tag, query.pageIndex);
                    break;
            }

            query.callback.onResult(toJson2(logs));
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DIRECTION {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface TASKTYPE {}

    public interface ErrorListener {

        void onError(Throwable e, boolean isFatal);

        int getMaxCount();
    }
}
