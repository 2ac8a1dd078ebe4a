package com.meituan.android.common.holmes.scanner;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.meituan.android.common.holmes.ContextHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描数据库
 */
public class SqlScanner {
    private static int MAX_COUNT = 4000;

    /**
     * 对数据库执行sql命令，返回执行的结果
     *
     * @param dbName 数据库名。外部存储时为相对于外部存储根目录的路径
     * @param sql    sql命令
     * @param type   指定DB存储在内部还是外部存储："0" 为数据库默认路径（/data/data/包名/databases/dbname），其他为外部存储根目录下的 dbName
     * @return 执行结果
     */
    public synchronized static List<Map<String, String>> querySql(String dbName, String sql, String type) {
        if (TextUtils.isEmpty(dbName)) {
            throw new RuntimeException("db name is null");
        }
        if (TextUtils.isEmpty(sql)) {
            throw new RuntimeException("db sql command is null");
        }
        if (ContextHolder.getContext() == null) {
            throw new RuntimeException("the context is null in SqlScanner");
        }
        List<Map<String, String>> results = new ArrayList<Map<String, String>>();
        File file = null;
        File baseDir = null;
        if (!TextUtils.equals("0", type)) {  //type 为 "0" 时为内部存储，其他为外部存储
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                throw new RuntimeException("the sd card is not mounted");
            }
            //只有读取非应用私有目录（Android/data/包名）的文件才需要申请READ_EXTERNAL_STORAGE权限
            boolean read_external_storage_need_permission = !dbName.startsWith("Android/data/" + ContextHolder.getContext().getPackageName());
            if (read_external_storage_need_permission && ContextCompat.checkSelfPermission(ContextHolder.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                throw new RuntimeException("the sd card permission is not granted");
            }
            baseDir = Environment.getExternalStorageDirectory();
            file = new File(baseDir.getAbsolutePath(), dbName);
        } else {
            file = ContextHolder.getContext().getDatabasePath(dbName);   //内部存储默认路径：/data/data/pkgName/databases
            baseDir = ContextHolder.getContext().getDatabasePath(file.getName()).getParentFile();
        }

        if (file != null && !isInsideDir(baseDir, file)) {
            throw new RuntimeException(dbName + " is out of the storage directory.");
        }

        if (file == null || !file.exists()) {
            throw new RuntimeException(dbName + " is not exists.");
        }

        String path = file.getPath();
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            // 打开失败时最多再重试两次
            for (int i = 0; i < 2; i++) {
                try {
                    database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                } catch (Exception ex) {
                    //ignore
                }
                if (database != null) {
                    break;
                }
            }
        }

        if (database == null) {
            throw new RuntimeException("the SQLiteDatabase is null");
        }
        Cursor cs = null;
        try {
            cs = database.rawQuery(sql, null);
            if (cs != null && cs.getCount() > 0) {
                int Column = cs.getColumnCount();
                int count = 0;

                while (cs.moveToNext() && count < MAX_COUNT) {
                    count++;
                    Map<String, String> map = new LinkedHashMap<String, String>();

                    for (int i = 0; i < Column; i++) {
                        map.put(cs.getColumnName(i), cs.getString(i));
                    }

                    if (map.size() > 0) {
                        results.add(map);
                    }
                }
            }
        } finally {
            if (null != cs) {
                cs.close();
            }
            database.close();
        }
        return results;
    }

    private static boolean isInsideDir(File baseDir, File file) {
        if (baseDir == null) {
            return false;
        }
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
