package com.meituan.android.common.holmes.commands.instant;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.android.common.holmes.bean.Data;

import java.util.Map;

/** A command Holmes runs at once when its config names it; null data means the result is reported later. */
public interface InstantCommand {
    @NonNull
    String getName();

    @Nullable
    Data execute(@NonNull String taskId, @Nullable Map<String, String> args) throws Exception;
}
