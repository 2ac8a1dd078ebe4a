/*
 * Uploads the log file kept at kitefly_holmes/log.txt under the app's internal files directory.
 * Once the upload starts, execute returns null, and the upload callback adds a link or an error to
 * the "link" Data and reports it. When the directory or the file does not exist, the Data carries
 * info text and is returned at once.
 */
package com.meituan.android.common.holmes.commands.v1.instant;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.android.common.holmes.HolmesContext;
import com.meituan.android.common.holmes.Reporter;
import com.meituan.android.common.holmes.bean.Data;
import com.meituan.android.common.holmes.commands.instant.InstantCommand;
import com.meituan.android.common.moon.function.upload.FileUploader;

import java.io.File;
import java.util.Map;

/**
 * 提交本地日志请求
 */

public class LocalLogCommand implements InstantCommand {
    @NonNull
    @Override
    public String getName() {
        return "instant_local_log";
    }

    @Nullable
    @Override
    public Data execute(@NonNull final String taskId, @Nullable final Map<String, String> args) throws Exception {
        final Data data = new Data(taskId, "link");
        File file;

        File filesDir = HolmesContext.getContext().getFilesDir();
        if (filesDir.exists()) {
            // The leading slash does not make the child absolute; File(parent, child) resolves it
            // under the parent, giving filesDir/kitefly_holmes/log.txt.
            file = new File(filesDir.getAbsolutePath(), "/kitefly_holmes/log.txt");
            if (file.exists()) {
                // Only this branch hands the Data to the callbacks, which is why the method falls
                // through to return null.
                FileUploader.upload(file.getAbsolutePath(), new FileUploader.UploadCallback() {
                    @Override
                    public void onSuccess(String link) {
                        data.addLink(link);
                        Reporter.report(data);
                    }

                    @Override
                    public void onFailure(String error) {
                        data.addError(error);
                        Reporter.report(data);
                    }
                });
            } else {
                data.addInfo("filePath is not exists.");
                return data;
            }
        } else {
            data.addInfo("filePath is not exists.");
            return data;
        }
        return null;
    }
}
