package com.sankuai.xm.file.proxy;

import com.sankuai.xm.threadpool.scheduler.IoTaskScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * File transfers that wait for the user's login (their requests are signed with its token):
 * resumeTasks starts them once the login is back.
 */
public class FileTaskManager {
    private static final FileTaskManager INSTANCE = new FileTaskManager();
    private final List<Runnable> waiting = new ArrayList<>();

    public static FileTaskManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addTask(Runnable transfer) {
        waiting.add(transfer);
    }

    public void resumeTasks() {
        List<Runnable> tasks;
        synchronized (this) {
            tasks = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable task : tasks) {
            IoTaskScheduler.getInstance().execute(task);
        }
    }
}
