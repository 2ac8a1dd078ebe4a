/*
 * Runnable that looks up MessageDBCache rows whose key column is in the given set and delivers
 * them to the callback inside one database transaction, under the creating thread's trace context.
 */
package com.sankuai.xm.im.cache;

import java.util.Set;

import com.sankuai.xm.base.db.Database;
import com.sankuai.xm.base.tinyorm.ResultCallback;
import com.sankuai.xm.base.trace.TraceInfo;

class TransactionTask implements Runnable {
    final Set keys;
    final ResultCallback callback;

    final MessageDBCache messageDBCache;
    private TraceInfo trace;

    TransactionTask(MessageDBCache cache, ResultCallback callback,
                    Set keys) {
        messageDBCache = cache;
        this.callback = callback;
        this.keys = keys;
        trace = com.sankuai.xm.base.trace.Tracer.current();
    }

    @Override
    public void run() {
        com.sankuai.xm.base.trace.Tracer.begin(trace);
        Database db = null;
        try {
            db = messageDBCache.dbHelper.getDatabase();
            messageDBCache.dbHelper.beginTransaction(db);
            // The callback runs before the transaction is marked successful, so an exception from
            // the query or the callback leaves it unmarked; the finally block still ends it and
            // closes the trace.
            callback.onResult(messageDBCache.queryWhereIn("key", keys));
            messageDBCache.dbHelper.setTransactionSuccessful(db);
        } finally {
            messageDBCache.dbHelper.endTransaction(db);
            com.sankuai.xm.base.trace.Tracer.end(trace);
        }
    }
}
