/*
 * Collects the names of live threads by climbing from the current thread's group to the root group
 * and enumerating that group recursively. The names are returned as a JSON array string, or an
 * empty string if no group is found.
 */
package com.meituan.android.common.holmes.scanner;

import org.json.JSONArray;

/**
 * 扫描线程信息
 */
public class ThreadScanner {
    /**
     * 获取所有线程的名字
     *
     * @return 线程名字
     */
    public static String getThreadNames() {
        ThreadGroup topGroup = Thread.currentThread().getThreadGroup();

        ThreadGroup parentGroup = null;
        while (topGroup != null) {
            parentGroup = topGroup;
            topGroup = topGroup.getParent();
        }

        if (parentGroup == null) {
            return "";
        } else {
            // activeCount is only an estimate, and enumerate drops threads that do not fit, so the
            // array is doubled. For example, 30 active threads get 60 slots.
            Thread[] threads = new Thread[parentGroup.activeCount() * 2];

            // count is the number of slots actually filled, so only those are copied and named.
            int count = parentGroup.enumerate(threads);
            Thread[] runningThread = new Thread[count];
            System.arraycopy(threads, 0, runningThread, 0, count);
            JSONArray array = new JSONArray();
            for (int index = 0; index < count; ++index) {
                if (runningThread[index] != null) {
                    array.put(runningThread[index].getName());
                }
            }
            return array.toString();
        }
    }
}
