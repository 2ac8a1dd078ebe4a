/*
 * Runnable that queries every MessageDBCache row in the given database with no column filter and
 * passes the result to the callback, resuming the trace context captured when the task was built.
 */
package com.sankuai.xm.im.cache;

import com.sankuai.xm.base.db.Database;
import com.sankuai.xm.base.tinyorm.ResultCallback;
import com.sankuai.xm.base.trace.TraceInfo;

class DbQueryTask implements Runnable {

    final Database db;

    final ResultCallback callback;

    final MessageDBCache messageDBCache;
    private TraceInfo trace;

    DbQueryTask(MessageDBCache cache, ResultCallback callback, Database db) {
        messageDBCache = cache;
        this.callback = callback;
        this.db = db;
        trace = com.sankuai.xm.base.trace.Tracer.current();
    }

    @Override
    public void run() {
        com.sankuai.xm.base.trace.Tracer.begin(trace);
        callback.onResult(messageDBCache.query(db, null, null));
        com.sankuai.xm.base.trace.Tracer.end(trace);
    }
}
