/*
 * Deletes one group's rows from group_list by group id on the PersonalDBProxy executor, with the
 * caller's trace attached and no result reported back.
 */
package com.sankuai.xm.imui.controller.group.db;

import com.sankuai.xm.base.db.Database;
import com.sankuai.xm.base.trace.TraceInfo;
import com.sankuai.xm.base.trace.Tracing;
import com.sankuai.xm.imui.controller.db.PersonalDBProxy;

public class GroupListDBProxy extends CallbackHelper {

    private PersonalDBProxy dbProxy;

    public GroupListDBProxy(PersonalDBProxy dbproxy) {
        dbProxy = dbproxy;
    }

    public void deleteByGid(final long gid) {
        dbProxy.execute(new Runnable() {
            private TraceInfo traceInfo = Tracing.currentTraceInfo();

            @Override
            public void run() {
                Tracing.attach(traceInfo);
                Database db = dbProxy.getDB();
                // The gid is bound as its decimal string, so every row carrying that group id is
                // deleted.
                db.delete("group_list", "gid=?", new String[]{String.valueOf(gid)});
                Tracing.detach(traceInfo);
            }
        }, null);
    }

}
