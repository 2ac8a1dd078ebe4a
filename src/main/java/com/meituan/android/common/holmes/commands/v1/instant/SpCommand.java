/*
 * Looks up SharedPreferences content. The "spFileName" and "spKey" arguments go to
 * SpScanner.query, and its result map is stored on an "sp" Data. A null argument map or an empty
 * file name is reported as info text instead.
 */
package com.meituan.android.common.holmes.commands.v1.instant;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meituan.android.common.holmes.bean.Data;
import com.meituan.android.common.holmes.commands.instant.InstantCommand;
import com.meituan.android.common.holmes.scanner.SpScanner;

import java.util.Map;

/**
 * SharedPreferences查询
 */

public class SpCommand implements InstantCommand {
    @NonNull
    @Override
    public String getName() {
        return "instant_sp";
    }

    @NonNull
    @Override
    public Data execute(@NonNull final String taskId, @Nullable final Map<String, String> args) throws Exception {
        Data data = new Data(taskId, "sp");
        if (args == null) {
            data.addInfo("SharedPreferences args is null");
        } else {
            String fileName = args.get("spFileName");
            String key = args.get("spKey");
            if (TextUtils.isEmpty(fileName)) {
                data.addInfo("SharedPreferences fileName is null");
            } else {
                // Only the file name is validated; spKey may be null or empty and is passed
                // through unchanged.
                data.setResultMap(SpScanner.query(fileName, key));
            }
        }
        return data;
    }
}
