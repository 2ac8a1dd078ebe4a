package com.meituan.android.cipstorage;

import java.util.Arrays;
import java.util.List;

/** The process whose copy of a storage channel is meant; this app keeps one copy, DEFAULT. */
public enum ProcessName {
    DEFAULT;

    public static List<ProcessName> getAll() {
        return Arrays.asList(values());
    }
}
