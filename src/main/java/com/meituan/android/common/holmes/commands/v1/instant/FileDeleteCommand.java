/*
 * Deletes the one file named by the "filePath" argument and reports the outcome as info text on a
 * "text" Data. It tells apart a successful delete, a failed delete, a missing file and a missing
 * argument.
 */
package com.meituan.android.common.holmes.commands.v1.instant;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meituan.android.common.holmes.bean.Data;
import com.meituan.android.common.holmes.commands.instant.InstantCommand;

import java.io.File;
import java.util.Map;

public class FileDeleteCommand implements InstantCommand {
    @NonNull
    @Override
    public String getName() {
        return "instant_file_delete";
    }

    @Nullable
    @Override
    public Data execute(@NonNull final String taskId, @Nullable final Map<String, String> args) throws Exception {
        Data data = new Data(taskId, "text");
        String filePath = null;
        if (args != null) {
            filePath = args.get("filePath");
        }

        // A null argument map and an empty or absent path take the same branch, so both produce
        // "filePath args is null".
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                // File.delete returns false rather than throwing when removal fails, for example
                // on a non-empty directory, so that case is reported as "delete failed".
                if (file.delete()) {
                    data.addInfo(filePath + " delete success.");
                } else {
                    data.addInfo(filePath + " delete failed.");
                }
            } else {
                data.addInfo(filePath + " is not exists.");
            }
        } else {
            data.addInfo("filePath args is null");
        }
        return data;
    }
}
