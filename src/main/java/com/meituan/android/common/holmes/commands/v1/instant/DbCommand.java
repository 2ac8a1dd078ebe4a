/*
 * Runs a database query for an instant task. It reads the database name, SQL text and a type from
 * the argument map, passes them to SqlScanner.querySql, and stores the returned list on a "db"
 * Data. Missing arguments become info text on the same Data instead of an exception.
 */
package com.meituan.android.common.holmes.commands.v1.instant;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meituan.android.common.holmes.bean.Data;
import com.meituan.android.common.holmes.commands.instant.InstantCommand;
import com.meituan.android.common.holmes.scanner.SqlScanner;

import java.util.Map;

/**
 * 即时任务——查询DB数据库
 */

public class DbCommand implements InstantCommand {
    @NonNull
    @Override
    public String getName() {
        return "instant_db";
    }

    @NonNull
    @Override
    public Data execute(@NonNull final String taskId, @Nullable final Map<String, String> args) throws Exception {
        Data data = new Data(taskId, "db");
        if (args == null) {
            data.addInfo("db args is null");
        } else {
            String dbName = args.get("dbName");
            String dbSql = args.get("dbSql");
            String dbType = args.get("dbType");
            // An absent or empty dbType falls back to "0", so only the name and the SQL are
            // required.
            if (TextUtils.isEmpty(dbType)) {
                dbType = "0";
            }

            if (TextUtils.isEmpty(dbName)) {
                data.addInfo("db name is null");
            } else if (TextUtils.isEmpty(dbSql)) {
                data.addInfo("db sql command is null");
            } else {
                data.setMapList(SqlScanner.querySql(dbName, dbSql, dbType));
            }
        }
        return data;
    }
}
