/*
 * Saves, deletes and reads mention records in the at_me_info table, and no public method touches
 * the database on the calling thread. Each method wraps its work in a Runnable that captures the
 * caller's trace info when it is built, then attaches that info while running and detaches it
 * afterwards. Inserts, deletes by uuid or gid, and the two reads go through the shared personal DB
 * proxy's execute. Expiry cleanup is scheduled on the IO task scheduler after a delay instead.
 * Reads return their rows only through the supplied callback.
 */
package com.sankuai.xm.imui.controller.group.db;

import android.database.Cursor;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.db.Database;
import com.sankuai.xm.base.tinyorm.ResultHolder;
import com.sankuai.xm.base.tinyorm.TinyOrm;
import com.sankuai.xm.base.trace.TraceInfo;
import com.sankuai.xm.base.trace.Tracing;
import com.sankuai.xm.imui.controller.db.PersonalDBProxy;
import com.sankuai.xm.imui.controller.group.bean.AtMeInfo;
import com.sankuai.xm.monitor.statistics.ErrorReporter;
import com.sankuai.xm.threadpool.scheduler.IoTaskScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * DB access for AtMeInfo records.
 */
public class AtMeInfoDBProxy {
    /**
     * Shared proxy that supplies both the executor for queued work and the Database handle; every
     * Runnable here fetches the handle when it runs, not when it is built.
     */
    private PersonalDBProxy dbProxy;

    public AtMeInfoDBProxy(PersonalDBProxy dbproxy) {
        dbProxy = dbproxy;
    }

    /**
     * Returns at once and the insert happens later on the proxy's executor, so the caller cannot
     * tell when the row is written; a null record is ignored.
     */
    public void saveAtMeInfo(final AtMeInfo atMeInfo) {
        if (atMeInfo != null) {
            dbProxy.execute(new Runnable() {
                // Captured on the caller's thread when the Runnable is created, so the caller's
                // trace context carries over to the worker thread.
                private TraceInfo traceInfo = Tracing.currentTraceInfo();

                @Override
                public void run() {
                    Tracing.attach(traceInfo);
                    Database db = dbProxy.getDB();
                    TinyOrm.getInstance().insert(db, atMeInfo);
                    Tracing.detach(traceInfo);
                }
            }, null);
        }
    }

    /**
     * A null uuid is ignored, and a uuid that matches no row deletes nothing.
     */
    public void deleteByUuid(final String atInfoUuid) {
        if (atInfoUuid != null) {
            dbProxy.execute(new Runnable() {
                private TraceInfo traceInfo = Tracing.currentTraceInfo();

                @Override
                public void run() {
                    Tracing.attach(traceInfo);
                    Database db = dbProxy.getDB();
                    db.delete("at_me_info", "uuid=?", new String[]{atInfoUuid});
                    Tracing.detach(traceInfo);
                }
            }, null);
        }
    }

    public void deleteByGid(final long gid) {
        dbProxy.execute(new Runnable() {
            private TraceInfo traceInfo = Tracing.currentTraceInfo();

            @Override
            public void run() {
                Tracing.attach(traceInfo);
                Database db = dbProxy.getDB();
                // The gid is bound as its decimal text, so 42 becomes "42".
                db.delete("at_me_info", "gid=?", new String[]{String.valueOf(gid)});
                Tracing.detach(traceInfo);
            }
        }, null);
    }

    /**
     * Hands the matching rows to the callback on the worker thread, not on the caller's thread.
     */
    public void queryByGid(final long gid, final Callback<List<AtMeInfo>> callback) {
        dbProxy.execute(new Runnable() {
            private TraceInfo traceInfo = Tracing.currentTraceInfo();

            @Override
            public void run() {
                Tracing.attach(traceInfo);
                ResultHolder<List<AtMeInfo>> result = new ResultHolder<>();
                Cursor cursor = null;
                Database db = dbProxy.getDB();
                Exception failure = null;
                try {
                    cursor = db.query("at_me_info", null, "gid = ?", new String[]{gid + ""}, null, null, null);
                    // When no rows match, no list is built and the holder is never set, so
                    // onSuccess receives the holder's unset value.
                    if (cursor != null && cursor.getCount() > 0) {
                        List<AtMeInfo> list = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            // The ORM maps the current row to a new object, and the cursor moves
                            // forward one row on each pass.
                            AtMeInfo atMeInfo = TinyOrm.getInstance().fromCursor(AtMeInfo.class, cursor);
                            list.add(atMeInfo);
                        }
                        result.set(list);
                    }
                } catch (Exception e) {
                    ErrorReporter.reportDailyThrowable("imui", "AtMeInfoDBProxy::query", e);
                    // Kept so the finally block can call onFailure instead of onSuccess; the error
                    // is reported before this.
                    failure = e;
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    // The callback runs after the cursor is closed.
                    if (callback != null) {
                        if (failure != null) {
                            // A failure reaches the callback with code -1 and the exception's
                            // message, which may be null.
                            callback.onFailure(-1, failure.getMessage());
                        } else {
                            callback.onSuccess(result.get());
                        }
                    }
                    Tracing.detach(traceInfo);
                }
            }
        }, callback);
    }

    /**
     * Follows the same flow as queryByGid but with no selection, so every row in the table is read
     * into memory at once.
     */
    public void queryAll(final Callback<List<AtMeInfo>> callback) {
        dbProxy.execute(new Runnable() {
            private TraceInfo traceInfo = Tracing.currentTraceInfo();

            @Override
            public void run() {
                Tracing.attach(traceInfo);
                ResultHolder<List<AtMeInfo>> result = new ResultHolder<>();
                Cursor cursor = null;
                Database db = dbProxy.getDB();
                Exception failure = null;
                try {
                    cursor = db.query("at_me_info", null, null, null, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        List<AtMeInfo> list = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            AtMeInfo atMeInfo = TinyOrm.getInstance().fromCursor(AtMeInfo.class, cursor);
                            list.add(atMeInfo);
                        }
                        result.set(list);
                    }
                } catch (Exception e) {
                    ErrorReporter.reportDailyThrowable("imui", "AtMeInfoDBProxy::queryAll", e);
                    failure = e;
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    if (callback != null) {
                        if (failure != null) {
                            callback.onFailure(-1, failure.getMessage());
                        } else {
                            callback.onSuccess(result.get());
                        }
                    }
                    Tracing.detach(traceInfo);
                }
            }
        }, callback);
    }

    // delete expiredData；
    public void deleteExpired(long delayMs, final long retentionTimeMs) {
        // Runs once after delayMs, and the cutoff is computed when the task runs, not when it is
        // scheduled. For example, with retentionTimeMs of 86400000 and a run at time T, rows
        // stamped at or before T minus one day are deleted.
        IoTaskScheduler.getInstance().schedule(15, new Runnable() {
            private TraceInfo traceInfo = Tracing.currentTraceInfo();

            @Override
            public void run() {
                Tracing.attach(traceInfo);
                Database db = dbProxy.getDB();
                db.delete("at_me_info", "time_stamp<=?", new String[]{String.valueOf(System.currentTimeMillis() - retentionTimeMs)});
                Tracing.detach(traceInfo);
            }
        }, delayMs);
    }
}
