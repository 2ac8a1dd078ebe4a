/*
 * Builds and migrates the IM message store's schema as a database lifecycle callback. onCreate
 * makes every table from its bean class in one go. onUpgrade walks a chain of fall-through steps
 * that starts at the stored version and adds tables, indexes and columns in order, then notifies
 * an optional process-wide listener and reports the time taken. onDowngrade handles one case
 * itself before notifying the same listener. UpgradeReporter receives timings for both creation
 * and upgrade.
 */
package com.sankuai.xm.im.cache;

import android.text.TextUtils;

import com.sankuai.xm.base.db.DBCorruptException;
import com.sankuai.xm.base.db.DBLifecycleCallback;
import com.sankuai.xm.base.db.Database;
import com.sankuai.xm.base.db.DatabaseCorruptionException;
import com.sankuai.xm.base.tinyorm.TinyOrm;
import com.sankuai.xm.im.cache.bean.DBGroupOpposite;
import com.sankuai.xm.im.cache.bean.DBPubOpposite;
import com.sankuai.xm.im.cache.bean.DBReceipt;
import com.sankuai.xm.im.cache.bean.DBSession;
import com.sankuai.xm.im.cache.bean.DBSyncRead;
import com.sankuai.xm.im.cache.bean.GroupDBMessage;
import com.sankuai.xm.im.cache.bean.KFDBMessage;
import com.sankuai.xm.im.cache.bean.PersonalDBMessage;
import com.sankuai.xm.im.cache.bean.PubDBMessage;
import com.sankuai.xm.im.session.entry.SessionStamp;
import com.sankuai.xm.im.utils.IMLog;

public class DBUpgradeHandler implements DBLifecycleCallback {
    /**
     * Static, so one listener is shared by every handler; null means upgrades and downgrades are
     * not forwarded.
     */
    private static UpgradeListener upgradeListener;

    public static void setUpgradeListener(UpgradeListener listener) {
        upgradeListener = listener;
    }

    @Override
    public void onCreate(Database db) {
        // Uses the uptime clock, so the reported duration is not affected by wall-clock changes.
        long start = android.os.SystemClock.uptimeMillis();
        //消息表
        TinyOrm.getInstance().createTable(db, PersonalDBMessage.class);
        TinyOrm.getInstance().createTable(db, GroupDBMessage.class);
        TinyOrm.getInstance().createTable(db, PubDBMessage.class);
        //消息已读时间表
        TinyOrm.getInstance().createTable(db, DBSyncRead.class);
        TinyOrm.getInstance().createTable(db, SessionStamp.class);
        //session相关表
        TinyOrm.getInstance().createTable(db, DBSession.class);
        //消息回执表
        TinyOrm.getInstance().createTable(db, DBReceipt.class);
        TinyOrm.getInstance().createTable(db, KFDBMessage.class);
        TinyOrm.getInstance().createTable(db, DBPubOpposite.class);
        TinyOrm.getInstance().createTable(db, DBGroupOpposite.class);

        // Creation time is reported under the same key as upgrade time.
        UpgradeReporter.reportTime("upgrade_time", android.os.SystemClock.uptimeMillis() - start);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        try {
            IMLog.logInfo("SQLiteHelper::onUpgrade, oldVersion:" + oldVersion + ",newVersion:" + newVersion + " ,path:" +
                    db.getPath());
            final long start = System.currentTimeMillis();
            // Cases have no break until 16, so execution enters at the stored version and runs
            // every later step in order. For example, oldVersion 13 adds msg_sync_read.uts,
            // creates the DBGroupOpposite table, then adds the seqid and flag columns. Versions
            // below 1 or above 16 change nothing, and newVersion never selects steps.
            switch (oldVersion) {
                case 1:
                    // kf_msg_info is created here for version-1 databases, and each later
                    // kf_msg_info step checks oldVersion != 1 so it is skipped in that same pass.
                    TinyOrm.getInstance().createTable(db, KFDBMessage.class);
                    // SQLite rejects adding a column that already exists, so every ALTER in this
                    // chain depends on the stored version being accurate.
                    db.execSQL("alter table msg_sync_read add COLUMN peerAppid integer default 0");
                    addChannelColumn(db, "msg_info");
                    addChannelColumn(db, "grp_msg_info");
                    addChannelColumn(db, "pub_msg_info");
                    addChannelColumn(db, "session");
                    addChannelColumn(db, "msg_sync_read");
				case 2:
                    // Only these four named PersonalDBMessage indexes are built, while the group
                    // and public tables get all their declared indexes.
                    TinyOrm.getInstance().createIndex(db, PersonalDBMessage.class, "message_sender_index");
                    TinyOrm.getInstance().createIndex(db, PersonalDBMessage.class, "message_session_cts_index");
                    TinyOrm.getInstance().createIndex(db, PersonalDBMessage.class, "message_session_sts_index");
                    TinyOrm.getInstance().createIndex(db, PersonalDBMessage.class, "message_cts_index");
                    TinyOrm.getInstance().createIndexes(db, GroupDBMessage.class);
                    TinyOrm.getInstance().createIndexes(db, PubDBMessage.class);
                    // Skipped for version 1 because kf_msg_info was created in case 1 of this same
                    // pass.
                    if(oldVersion != 1){
                        TinyOrm.getInstance().createIndexes(db, KFDBMessage.class);
                    }
                case 3:
                case 4:
                    // Case 3 is empty, so versions 3 and 4 both start here and gain the version
                    // column.
                    db.execSQL("alter table msg_info add COLUMN version integer default 0");
                    db.execSQL("alter table grp_msg_info add COLUMN version integer default 0");
                    db.execSQL("alter table pub_msg_info add COLUMN version integer default 0");
                    db.execSQL("alter table session add COLUMN version integer default 0");
                    if(oldVersion != 1){
                        db.execSQL("alter table kf_msg_info add COLUMN version integer default 0");
                    }
                case 5:
                case 6:
                    db.execSQL("alter table msg_info add COLUMN msgOppositeStatus integer default 0");
                    db.execSQL("alter table grp_msg_info add COLUMN msgOppositeStatus integer default 0");
                    db.execSQL("alter table pub_msg_info add COLUMN msgOppositeStatus integer default 0");
                    db.execSQL("alter table session add COLUMN msgOppositeStatus integer default 0");
                    if(oldVersion != 1){
                        db.execSQL("alter table kf_msg_info add COLUMN msgOppositeStatus integer default 0");
                    }
                case 7:
                    addMsgIdIndexes(db);
                case 8:
                    // Text columns default to an empty string, written in the SQL as two single
                    // quotes.
                    db.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "msg_info", "reserveStringFour", "text", "''"));
                    db.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "grp_msg_info", "reserveStringFour", "text", "''"));
                    db.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "pub_msg_info", "reserveStringFour", "text", "''"));
                    db.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "session", "reserveStringFour", "text", "''"));
                    if(oldVersion != 1){
                        db.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "kf_msg_info", "reserveStringFour", "text", "''"));
                    }
                case 9:
                    db.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "msg_info", "errorCode", "integer", 0));
                    db.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "grp_msg_info", "errorCode", "integer", 0));
                    db.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "pub_msg_info", "errorCode", "integer", 0));
                    db.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "session", "errorCode", "integer", 0));
                    if(oldVersion != 1){
                        db.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "kf_msg_info", "errorCode", "integer", 0));
                    }
                case 10:
                    // Databases below version 11 gain the DBPubOpposite table here; onCreate makes
                    // it directly.
                    TinyOrm.getInstance().createTable(db, DBPubOpposite.class);
                case 11:
                case 12:
                    db.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "msg_info", "compatible", "text", "''"));
                    db.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "grp_msg_info", "compatible", "text", "''"));
                    db.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "pub_msg_info", "compatible", "text", "''"));
                    db.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "session", "compatible", "text", "''"));
                    if(oldVersion != 1){
                        db.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "kf_msg_info", "compatible", "text", "''"));
                    }
                case 13:
                    // Existing msg_sync_read rows get uts 1 rather than 0.
                    db.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "msg_sync_read", "uts", "integer", (long) 1));
                case 14:
                    TinyOrm.getInstance().createTable(db, DBGroupOpposite.class);
                case 15:
                    db.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "msg_info", "seqid", "integer", 0));
                    db.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "grp_msg_info", "seqid", "integer", 0));
                    db.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "pub_msg_info", "seqid", "integer", 0));
                    db.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "session", "seqid", "integer", 0));
                    if (oldVersion != 1) {
                        db.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "kf_msg_info", "seqid", "integer", 0));
                    }
                case 16:
                    db.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "msg_info", "flag", "integer", 0));
                    db.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "grp_msg_info", "flag", "integer", 0));
                    db.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "pub_msg_info", "flag", "integer", 0));
                    db.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "session", "flag", "integer", 0));
                    if (oldVersion != 1) {
                        db.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "kf_msg_info", "flag", "integer", 0));
                    }
                    // The chain's only break, reached after the version-16 step.
                    break;
                default:
                    break;
            }
            // The listener runs only after all built-in steps succeed, so its own changes work on
            // the migrated schema.
            if (upgradeListener != null) {
                upgradeListener.onUpgrade(db, oldVersion, newVersion);
            }
            final long costTime = (System.currentTimeMillis() - start);
            UpgradeReporter.reportTime("upgrade_time", costTime);
            // The cost is reported twice: once as a bare duration and once with the version pair.
            UpgradeReporter.reportUpgrade(costTime, oldVersion, newVersion);
        } catch (Exception e) {
            // A corruption exception from the database layer is rethrown as DBCorruptException,
            // and anything else propagates unchanged; steps after the failing one, including the
            // listener and the reports, do not run.
            if (e instanceof DatabaseCorruptionException) {
                throw new DBCorruptException(e);
            }
            throw e;
        }
    }

    @Override
    public void onDowngrade(Database db, int oldVersion, int newVersion) {
        // Only a 6-to-5 downgrade changes the schema, by creating the DBSyncRead table; every
        // downgrade is still forwarded to the listener.
        if (oldVersion == 6 && newVersion == 5) {
            TinyOrm.getInstance().createTable(db, DBSyncRead.class);
        }
        if (upgradeListener != null) {
            upgradeListener.onDowngrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Adds an integer channel column defaulting to 0 to the named table.
     */
    private void addChannelColumn(Database db, String tableName) {
        final String sql = String.format("alter table %s add COLUMN channel integer default 0", tableName);
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    /**
     * Creates all four msgid indexes in one transaction. If any createIndex throws,
     * setTransactionSuccessful is skipped, endTransaction still runs in finally, and the exception
     * reaches onUpgrade's catch.
     */
    private void addMsgIdIndexes(Database db) {
        try {
            DBProxy.getInstance().beginTransaction(db);
            TinyOrm.getInstance().createIndex(db, PersonalDBMessage.class, "msgid_index");
            TinyOrm.getInstance().createIndex(db, GroupDBMessage.class, "grp_msgid_index");
            TinyOrm.getInstance().createIndex(db, PubDBMessage.class, "pub_msgid_index");
            TinyOrm.getInstance().createIndex(db, KFDBMessage.class, "kf_msgid_index");
            DBProxy.getInstance().setTransactionSuccessful(db);
        } finally {
            DBProxy.getInstance().endTransaction(db);
        }
    }

    /**
     * Hook for extra migration work; each method receives the same database and version pair that
     * the handler got.
     */
    public interface UpgradeListener {
        void onUpgrade(Database db, int oldVersion, int newVersion);

        void onDowngrade(Database db, int oldVersion, int newVersion);
    }

}
