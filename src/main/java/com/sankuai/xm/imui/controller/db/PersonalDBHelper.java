package com.sankuai.xm.imui.controller.db;

import com.sankuai.xm.base.db.DBHelper;
import com.sankuai.xm.base.db.Database;
import com.sankuai.xm.base.tinyorm.TinyOrm;
import com.sankuai.xm.imui.controller.group.bean.AtMeInfo;
import com.sankuai.xm.imui.controller.group.bean.GroupListItem;
import com.sankuai.xm.imui.controller.group.bean.GroupPermit;

/**
 * The schema of the kit's personal database: at-me records, group permissions, the group list.
 * An upgrade adds the tables and indexes that are missing.
 */
public class PersonalDBHelper extends DBHelper {
    private static final Class<?>[] TABLES = {AtMeInfo.class, GroupPermit.class, GroupListItem.class};

    @Override
    public void onCreate(Database db) {
        for (Class<?> table : TABLES) {
            TinyOrm.getInstance().createTable(db, table);
            TinyOrm.getInstance().createIndexes(db, table);
        }
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
