/*
 * Writes and deletes GroupPermit rows on the PersonalDBProxy executor and reports each outcome to
 * a Callback<Void> through the inherited dispatchResult. addOrUpdate upserts a whole batch inside
 * one transaction, so either all rows are committed or none are. deleteByGid removes every
 * group_permit row for one group. Both methods capture the caller's trace when the task is built
 * and attach it while the task runs.
 */
package com.sankuai.xm.imui.controller.group.db;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.db.Database;
import com.sankuai.xm.base.tinyorm.TinyOrm;
import com.sankuai.xm.base.trace.TraceInfo;
import com.sankuai.xm.base.trace.Tracing;
import com.sankuai.xm.imui.controller.db.PersonalDBProxy;
import com.sankuai.xm.imui.controller.group.bean.GroupPermit;
import com.sankuai.xm.monitor.statistics.ErrorReporter;

import java.util.List;

public class GroupPermitDBProxy extends CallbackHelper {

    private PersonalDBProxy dbProxy;

    public GroupPermitDBProxy(PersonalDBProxy dbproxy) {
        dbProxy = dbproxy;
    }

    public void addOrUpdate(final List<GroupPermit> lists, final Callback<Void> callback) {
        dbProxy.execute(new Runnable() {
            private TraceInfo traceInfo = Tracing.currentTraceInfo();

            @Override
            public void run() {
                Tracing.attach(traceInfo);
                Database db = dbProxy.getDB();
                // reports 0 only when the whole transaction succeeded, 10019 otherwise
                boolean success = false;
                try {
                    db.beginTransaction();
                    // A null list throws inside the try and ends as failure code 10019. An empty
                    // list commits nothing and still reports success.
                    for (GroupPermit pt : lists) {
                        TinyOrm.getInstance().insertOrReplace(db, pt);
                    }
                    // This is reached only when every insertOrReplace returned without throwing,
                    // so a single failing row rolls back the whole batch.
                    db.setTransactionSuccessful();
                    success = true;
                } catch (Exception e) {
                    ErrorReporter.reportDailyThrowable("imui", "GPermitDBProxy::addOrUpdate", e);
                } finally {
                    // The transaction is ended in finally so it closes on both paths. It is ended
                    // before dispatch, so the callback runs only after the commit or rollback.
                    dbProxy.endTransaction(db);
                    dispatchResult(callback, null, success ? 0 : 10019, "addOrUpdate");
                    Tracing.detach(traceInfo);
                }
            }
        }, callback);
    }

    public void deleteByGid(final long gid, final Callback<Void> callback) {
        dbProxy.execute(new Runnable() {
            private TraceInfo traceInfo = Tracing.currentTraceInfo();

            @Override
            public void run() {
                Tracing.attach(traceInfo);
                try {
                    Database db = dbProxy.getDB();
                    db.delete("group_permit", "gid=?", new String[]{String.valueOf(gid)});
                } catch (Throwable t) {
                    // On failure the callback gets code 10019 and the trace is detached. The
                    // throwable is then rethrown to the executor, so the success dispatch below
                    // never runs.
                    dispatchResult(callback, null, 10019, "addOrUpdate");
                    Tracing.detach(traceInfo);
                    throw t;
                }
                // This runs only if the delete returned normally, whether or not any rows matched.
                dispatchResult(callback, null, 0, "addOrUpdate");
                Tracing.detach(traceInfo);
            }
        }, callback);
    }

}
