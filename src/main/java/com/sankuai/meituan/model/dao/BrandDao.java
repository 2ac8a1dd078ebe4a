/*
 * greenDAO mapping for a brand table keyed by a numeric brand id and holding the name, logo,
 * story, counts, score and menus, with static SQL to create and drop it.
 */
package com.sankuai.meituan.model.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

public class BrandDao extends AbstractDao<Brand, Long> {

    public static final String TABLENAME = "brand";

    /**
     * Primitive int and float properties map to NOT NULL columns, while boxed and String ones stay
     * nullable.
     */
    public static class Properties {
        /**
         * BrandId is the primary key; as an SQLite INTEGER PRIMARY KEY it aliases the rowid, so a
         * null id on insert receives a new rowid.
         */
        public final static Property BrandId = new Property(0, Long.class, "brandId", true, "BRAND_ID");
        public final static Property BrandName = new Property(1, String.class, "brandName", false, "BRAND_NAME");
        public final static Property BrandLogo = new Property(2, String.class, "brandLogo", false, "BRAND_LOGO");
        public final static Property BrandStory = new Property(3, String.class, "brandStory", false, "BRAND_STORY");
        public final static Property PoiCounts = new Property(4, int.class, "poiCounts", false, "POI_COUNTS");
        /**
         * AvgScore is a float held in a REAL column.
         */
        public final static Property AvgScore = new Property(5, float.class, "avgScore", false, "AVG_SCORE");
        public final static Property MarkNumbers = new Property(6, int.class, "markNumbers", false, "MARK_NUMBERS");
        public final static Property FeatureMenus = new Property(7, String.class, "featureMenus", false, "FEATURE_MENUS");
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so creating the table twice does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'brand' (" +
                "'BRAND_ID' INTEGER PRIMARY KEY ," + // 0: brandId
                "'BRAND_NAME' TEXT," + // 1: brandName
                "'BRAND_LOGO' TEXT," + // 2: brandLogo
                "'BRAND_STORY' TEXT," + // 3: brandStory
                "'POI_COUNTS' INTEGER NOT NULL ," + // 4: poiCounts
                "'AVG_SCORE' REAL NOT NULL ," + // 5: avgScore
                "'MARK_NUMBERS' INTEGER NOT NULL ," + // 6: markNumbers
                "'FEATURE_MENUS' TEXT);"); // 7: featureMenus
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is missing raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'brand'";
        db.execSQL(sql);
    }
}
