/*
 * Builds a "text" Data from the string returned by ThreadScanner.getThreadNames, ignoring its
 * arguments.
 */
package com.meituan.android.common.holmes.commands.v1.instant;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meituan.android.common.holmes.bean.Data;
import com.meituan.android.common.holmes.commands.instant.InstantCommand;
import com.meituan.android.common.holmes.scanner.ThreadScanner;

import java.util.Map;

/**
 * 查询当前App的线程栈
 */
public class ThreadStackCommand implements InstantCommand {
    @NonNull
    @Override
    public String getName() {
        return "instant_thread_stack";
    }

    @Nullable
    @Override
    public Data execute(@NonNull final String taskId, @Nullable final Map<String, String> args) throws Exception {
        Data data = new Data(taskId, "text");
        String result = ThreadScanner.getThreadNames();
        // TextUtils.isEmpty treats null and "" alike, so either result from the scanner yields the
        // info message rather than an empty text field.
        if (!TextUtils.isEmpty(result)) {
            data.setText(result);
        } else {
            data.addInfo("thread stack info is null.");
        }
        return data;
    }
}
