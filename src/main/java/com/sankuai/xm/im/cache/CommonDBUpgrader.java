package com.sankuai.xm.im.cache;

import com.sankuai.xm.base.db.DBUpgrader;
import com.sankuai.xm.base.db.Database;
import com.sankuai.xm.im.vcard.db.VCardDB;

/**
 * Schema of the common database: the vCard table, created when missing.
 */
public class CommonDBUpgrader extends DBUpgrader {
    @Override
    public void onCreate(Database db) {
        db.execSQL(VCardDB.CREATE_SQL);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
