/*
 * Creates a thread by handing the name and the task to ThreadPools.newThread.
 */
package com.sankuai.xm.threadpool;

public class ThreadUtils {
    public static Thread newThread(String name, Runnable target) {
        return ThreadPools.newThread(name, target);
    }
}
