/*
 * Process-wide holder of one per-user database, named from the user id, with lazily made proxies
 * for group, permit, group list and at-me tables. init stores the uid and opens the database
 * through BaseDBProxy.initDb; queryAsync later switches to another uid's database from a task on
 * the proxy's queue. execute and isDbValid gate work so that, once a user is logged in, tasks run
 * only against a database whose name contains that user's id. onInit creates the at-me proxy that
 * onDbOpened uses to delete expired records, so onInit must run before a database opens.
 */
package com.sankuai.xm.imui.controller.db;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.db.BaseDBProxy;
import com.sankuai.xm.base.db.DBCreator;
import com.sankuai.xm.base.db.DBHelper;
import com.sankuai.xm.base.db.DBKeyStore;
import com.sankuai.xm.base.db.Database;
import com.sankuai.xm.base.db.DatabaseManager;
import com.sankuai.xm.base.db.DbTask;
import com.sankuai.xm.base.trace.TraceInfo;
import com.sankuai.xm.base.trace.Tracer;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.imui.controller.group.db.AtMeInfoDBProxy;
import com.sankuai.xm.imui.controller.group.db.GroupBaseDBProxy;
import com.sankuai.xm.imui.controller.group.db.GroupDBProxy;
import com.sankuai.xm.imui.controller.group.db.GroupListDBProxy;
import com.sankuai.xm.imui.controller.group.db.GroupPermitDBProxy;
import com.sankuai.xm.login.LoginManager;

public class PersonalDBProxy extends BaseDBProxy {

    /**
     * The holder class is initialized, and the single instance built, on the first getInstance
     * call.
     */
    private static class SingletonHolder {
        static PersonalDBProxy instance = new PersonalDBProxy();
    }

    public static PersonalDBProxy getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * volatile because queryAsync writes it from a queued task while other threads read it through
     * getCurrentDbName and getDbKey.
     */
    volatile long uid;

    private GroupBaseDBProxy groupBaseDb;
    private GroupPermitDBProxy groupPermitDb;
    private GroupListDBProxy groupListDb;
    private GroupDBProxy groupDb;
    private AtMeInfoDBProxy atMeInfoDb;

    private PersonalDBProxy() {
    }

    public void init (final Context context, long uid) {
        this.uid = uid;
        // Version 6 is the same value getDbVersion returns for these database names.
        DBCreator creater = new DBCreator(6, new PersonalDBHelper());
        creater.setProxy(this);
        creater.setThreadCount(15);
        String dbName = uid+ "_imkit_personal_db.db";
        // For uid 0 the name is "0_imkit_personal_db.db", equal to getDefaultDbName, and the last
        // argument is false.
        initDb(context, creater, dbName, uid > 0);
    }

    public GroupBaseDBProxy getGroupBaseDb() {
        // Each of these proxies is built on first call with this instance and reused afterwards.
        if (groupBaseDb == null) {
            groupBaseDb = new GroupBaseDBProxy(this);
        }
        return groupBaseDb;
    }

    public GroupPermitDBProxy getGroupPermitDb() {
        if (groupPermitDb == null) {
            groupPermitDb = new GroupPermitDBProxy(this);
        }
        return groupPermitDb;
    }

    public GroupListDBProxy getGroupListDb() {
        if (groupListDb == null) {
            groupListDb = new GroupListDBProxy(this);
        }
        return groupListDb;
    }

    public GroupDBProxy getGroupDb() {
        if (groupDb == null) {
            groupDb = new GroupDBProxy(this);
        }
        return groupDb;
    }

    public AtMeInfoDBProxy getAtMeInfoDb() {
        // Not lazy like the others: it stays null until onInit has run.
        return atMeInfoDb;
    }

    public String getDbName(long uid) {
        // Example: uid 42 gives "42_imkit_personal_db.db"; 0 or any negative uid gives the default
        // name.
        if (uid <= 0) {
            return getDefaultDbName();
        }
        return uid + "_imkit_personal_db.db";
    }

    @Override
    public String getDefaultDbName() {
        return "0_imkit_personal_db.db";
    }

    @Override
    protected String getCurrentDbName() {
        return getDbName(uid);
    }

    @Override
    protected String getDbKey(String dbName) {
        // With encryption off the key is empty; the default name gets the key stored under "0",
        // and any other name gets the key for the current uid field.
        if(!DatabaseManager.getInstance().isEncryptEnabled()) {
            return "";
        }
        if (TextUtils.equals(getDbName(0), dbName)) {
            return DBKeyStore.getKey(context, String.valueOf(0));
        } else {
            return DBKeyStore.getKey(context, String.valueOf(uid));
        }
    }

    @Override
    protected void onInit() {
        atMeInfoDb = new AtMeInfoDBProxy(this);
    }

    @Override
    protected void onDbOpened(Database db) {
        // Runs on each open, deleting at-me records that deleteExpired finds expired against
        // IMClient's current time.
        atMeInfoDb.deleteExpired(300000L, IMClient.getInstance().getCurrentTime());
    }

    @Override
    protected void onDbClosed(Database db) {
    }

    //未登录时视为有效；否则要求当前库不是默认库且库名包含登录uid
    @Override
    protected boolean isDbValid() {
        if (LoginManager.getInstance().getUid() <= 0) {//未登陆，暂不处理
            return true;
        }

        // Example: logged-in uid 42 with current database "42_imkit_personal_db.db" is valid if
        // the base check passes; the default "0_" database is never valid while logged in.
        return super.isDbValid() && (!TextUtils.equals(getDefaultDbName(), getCurrentDbName()) && getCurrentDbName().contains(Long.toString(LoginManager.getInstance().getUid())));
    }

    /**
     * Runs task on the queue when the database is open; else the callback gets the failure.
     */
    public void execute(final Runnable task, final Callback<?> callback) {
        // isDbValid is checked when the task reaches the queue, not when it is queued, so a
        // database switch in between is seen.
        runOnQueue(new Runnable() {
            @Override
            public void run() {
                if (isDbValid()) {
                    task.run();
                } else if (callback != null) {
                    // Without a callback a rejected task is dropped with no report.
                    callback.onFailure(10019, "database is not open");
                }
            }
        });
    }

    public void endTransaction(Database db) {
        if (db != null) {
            db.endTransaction();
        }
    }

    public void queryAsync(final long uid, boolean readOnly, final Callback<Boolean> callback) {
        // The uid parameter is stored into the field before switchDb, so getCurrentDbName and
        // getDbKey see the new user during the switch.
        DbTask task = new ProxyTask() {
            private TraceInfo trace = Tracer.capture();
            @Override
            public void run() {
                Tracer.begin(trace);
                PersonalDBProxy.this.uid = uid;
                PersonalDBProxy.this.switchDb(PersonalDBProxy.this.getDbName(uid), callback);
                Tracer.end(trace);
            }
        };
        task.setReadOnly(readOnly);
        task.setCallback(callback);
        execute(task);
    }

    @Override
    public int getDbVersion(String dbName) {
        // Any name containing the personal database suffix gets 6; null or other names get -1.
        if (dbName != null && dbName.contains("imkit_personal_db.db")) {
            return 6;
        }
        return -1;
    }

    @Override
    public DBHelper createHelper() {
        return new PersonalDBHelper();
    }
}
