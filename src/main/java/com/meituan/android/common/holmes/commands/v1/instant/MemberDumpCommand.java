package com.meituan.android.common.holmes.commands.v1.instant;

import android.os.Debug;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.android.common.holmes.HolmesContext;
import com.meituan.android.common.holmes.Reporter;
import com.meituan.android.common.holmes.bean.Data;
import com.meituan.android.common.holmes.commands.instant.InstantCommand;
import com.meituan.android.common.moon.function.upload.FileUploader;
import com.sankuai.common.utils.NetworkUtils;

import java.io.File;
import java.util.Map;

/**
 * Member的Dump
 * 1、取Member的命令
 * 2、触发dump
 * 3、生成文件，上传
 */

public class MemberDumpCommand implements InstantCommand {
    @NonNull
    @Override
    public String getName() {
        return "instant_member_dump";
    }

    @Nullable
    @Override
    public Data execute(@NonNull final String taskId, @Nullable final Map<String, String> args) throws Exception {
        final Data data = new Data(taskId, "link");

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (HolmesContext.getContext() == null) {
                data.addInfo("context is null");
                return data;
            }

            //非Wifi环境下不允许dump
            if (!NetworkUtils.isWifi(HolmesContext.getContext())) {
                data.addInfo("非WiFi环境，不允许dump文件");
                return data;
            }

            File filesDir = HolmesContext.getContext().getFilesDir();
            if (!filesDir.exists()) {
                filesDir.mkdirs();
            }

            String dumpFileName = System.currentTimeMillis() + ".hprof";
            File dumpFile = new File(filesDir.getAbsolutePath(), dumpFileName);
            Debug.dumpHprofData(dumpFile.getAbsolutePath());

            // 生成文件成功后，进行上传
            FileUploader.upload(dumpFile.getAbsolutePath(), new FileUploader.UploadCallback() {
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
            data.addInfo("没有SD卡权限");
            return data;
        }
        return null;
    }
}
