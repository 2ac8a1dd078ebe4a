/*
 * Uploads the file given by the "filePath" argument through FileUploader and reports the result
 * asynchronously. Once the upload has started, execute returns null, and whichever callback fires
 * later adds the link or the error to the captured "link" Data and hands it to Reporter.report.
 * Only a missing path is answered synchronously, with a returned Data.
 */
package com.meituan.android.common.holmes.commands.v1.instant;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meituan.android.common.holmes.Reporter;
import com.meituan.android.common.holmes.bean.Data;
import com.meituan.android.common.holmes.commands.instant.InstantCommand;
import com.meituan.android.common.moon.function.upload.FileUploader;

import java.util.Map;

/**
 * 文件上传命令
 */
public class FileUploadCommand implements InstantCommand {
    @NonNull
    @Override
    public String getName() {
        return "instant_file_upload";
    }

    @Nullable
    @Override
    public Data execute(@NonNull final String taskId, @Nullable final Map<String, String> args) throws Exception {
        // Declared final so the anonymous callback can capture it; the same instance is filled and
        // reported from whichever callback runs.
        final Data data = new Data(taskId, "link");
        String filePath = null;
        if (args != null) {
            filePath = args.get("filePath");
        }

        if (!TextUtils.isEmpty(filePath)) {
            FileUploader.upload(filePath, new FileUploader.UploadCallback() {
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
            data.addInfo("filePath args is null");
            return data;
        }
        // 结果由上传回调异步上报
        return null;
    }
}
