/*
 * Singleton proxy for the shared imkit database file. init opens it at version 2 with an upgrader,
 * and closeDb releases it. Overridden BaseDBProxy hooks supply the file name, an encryption key,
 * the version and the upgrader. They also create the VCardDB component, which is told when the
 * database handler is ready.
 */
package com.sankuai.xm.im.cache;

import android.content.Context;

import com.sankuai.xm.base.db.BaseDBProxy;
import com.sankuai.xm.base.db.DBConfig;
import com.sankuai.xm.base.db.DBHandler;
import com.sankuai.xm.base.db.DBKeyUtils;
import com.sankuai.xm.base.db.DBUpgrader;
import com.sankuai.xm.base.db.DatabaseManager;
import com.sankuai.xm.im.vcard.db.VCardDB;

/**
 * Proxy for the common imkit database.
 */
public class CommonDBProxy extends BaseDBProxy {
    public static final int CUR_VERSION = 2;

    private static final String IMKIT_DB = "imkit_db.db";

    private VCardDB vcardDb;

    /**
     * Class initialization creates the single instance on the first getInstance call.
     */
    private static class InstanceHolder {
        static CommonDBProxy instance = new CommonDBProxy();
    }

    public static CommonDBProxy getInstance() {
        return CommonDBProxy.InstanceHolder.instance;
    }

    private CommonDBProxy() {
    }

    /**
     * 初始化dbHandler
     */
    public void init(Context context) {
        DBConfig option = new DBConfig(CUR_VERSION, new CommonDBUpgrader());
        // Passes a thread count of 15 through the config to openDb.
        option.setThreadCount(15);
        openDb(context, option, IMKIT_DB, false);
    }

    /**
     * 释放dbHandler
     */
    public void closeDb() {
        releaseDb(IMKIT_DB, null);
    }

    public VCardDB getVCardDb() {
        return vcardDb;
    }

    @Override
    public String getDbName() {
        return IMKIT_DB;
    }

    @Override
    protected String getDefaultDbName() {
        return IMKIT_DB;
    }

    @Override
    protected String getDbKey(String dbName) {
        // With encryption off, no key is derived and an empty string is returned.
        return DatabaseManager.getInstance().isEncryptionEnabled() ? DBKeyUtils.getKey(context,
                IMKIT_DB) : "";
    }

    @Override
    public int getDbVersion(String dbName) {
        if (dbName != null) {
            // Uses contains, so a path such as a directory plus "imkit_db.db" also gets version 2
            // and any other name gets -1. The literal 2 matches CUR_VERSION.
            if (dbName.contains(IMKIT_DB)) {
                return 2;
            }
        }
        return -1;
    }

    @Override
    public DBUpgrader createUpgrader() {
        return new CommonDBUpgrader();
    }

    @Override
    protected void initComponents() {
        vcardDb = new VCardDB(this);
    }

    @Override
    protected void onHandlerCreated(DBHandler dbHandler) {

    }

    @Override
    protected void onHandlerReady(DBHandler dbHandler) {
        // Relies on initComponents having set vcardDb before the handler becomes ready.
        vcardDb.onDBReady();
    }
}
