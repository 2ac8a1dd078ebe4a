/*
 * Schedules DownloadTasks onto two thread pools, one for big files and one for pictures. Tasks
 * sharing a key join one DownloadSession. Under a single lock it keeps three key-to-session maps.
 * runningTasks holds sessions submitted to a pool. readyTasks, mirrored in the sorted readyQueue,
 * holds sessions waiting for a free slot. syncTasks holds sessions waiting for a running session
 * with the same key. addTask creates the pools on first use and places the task. onTaskFinished
 * clears a session, promotes a same-key sync session into the ready queue, and starts the next
 * ready session of the freed stream type.
 */
package com.dianping.starman;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import com.dianping.starman.util.StarmanLogger;
import com.sankuai.android.jarvis.JarvisExecutors;

public class TaskDispatcher {

    /**
     * Each map holds at most one session per key. runningTasks and syncTasks can both hold the
     * same key at once.
     */
    private final HashMap<String, DownloadSession> runningTasks = new HashMap<>();   //运行中任务
    //ready状态且被分发器调度的任务
    private final HashMap<String, DownloadSession> readyTasks = new HashMap<>();     //超过线程上限的任务进入该队列
    private final HashMap<String, DownloadSession> syncTasks = new HashMap<>();//同key任务正在运行时，新建的任务进入该队列
    //ready状态且需要进行排序的队列
    private final List<DownloadSession> readyQueue = new LinkedList<>();        //排列最终执行顺序

    /**
     * Guards all four collections. pollNextTask takes no lock itself and is called here only from
     * inside onTaskFinished, which holds it.
     */
    private final Object lock = new Object();   //防止多线程问题

    //当前正在运行的大文件个数
    private final AtomicInteger runningBigFileCount = new AtomicInteger();

    //当前正在运行的图片个数
    private final AtomicInteger runningPictureCount = new AtomicInteger();

    /**
     * Created once by initExecutors and assigned before initialized becomes true.
     */
    volatile ThreadPoolExecutor bigFileExecutor = null;   //大文件专用线程池

    volatile ThreadPoolExecutor pictureExecutor = null; //图片专用线程池


    /**
     * Slot limits read from StarmanConfig; a stream type may have this many sessions running at
     * once.
     */
    volatile int maxPictureCount = 0;

    volatile int maxBigFileCount = 0;


    /**
     * Set true only after both pools exist.
     */
    final AtomicBoolean initialized = new AtomicBoolean(false);


    /**
     * initExecutors must run first, because execTask reads the pools and the limits it sets.
     */
    public void addTask(DownloadTask task) {
        initExecutors();
        execTask(task);
    }

    private void logStatus(String type) {
        if(StarmanConfig.isDebug()){
            int _readyCount =  readyTasks.size();
            int _syncCount = syncTasks.size();
            int _runningCount = runningTasks.size();
            int _concurrent = bigFileExecutor != null ? pictureExecutor.getActiveCount() : 0;
            DispatchLogger.getInstance().logDispatcherStatus(type, _readyCount, _syncCount, _runningCount, _concurrent, runningPictureCount.get());
        }
    }

    private void initExecutors() {
        if (!initialized.get()) {
            synchronized (TaskDispatcher.class) {
                if (!initialized.get()) {
                    maxBigFileCount = StarmanConfig.getBigFileThreads();
                    maxPictureCount = StarmanConfig.getPictureThreads();

                    // Each pool gets 1.5 times the slot limit, truncated. The default 4 pictures
                    // gives 6 threads and 2 big files gives 3. Core and max sizes are equal, the
                    // queue is unbounded, and core timeout lets idle threads exit after 300
                    // seconds.
                    int tmpMaxPicture = (int) (1.5f * maxPictureCount);
                    int tmpMaxBigFile = (int) (1.5f * maxBigFileCount);

                    pictureExecutor = JarvisExecutors.newThreadPoolExecutorWithFactory("Starman-PictureService",
                            tmpMaxPicture,
                            tmpMaxPicture,
                            300,
                            TimeUnit.SECONDS,
                            new LinkedBlockingDeque<Runnable>(),
                            new ThreadFactory() {
                                @Override
                                public Thread newThread(Runnable r) {
                                    return new Thread(r, "Starman-PictureService");
                                }
                            });
                    pictureExecutor.allowCoreThreadTimeOut(true);


                    bigFileExecutor = JarvisExecutors.newThreadPoolExecutorWithFactory("Starman-BigStreamService",
                            tmpMaxBigFile,
                            tmpMaxBigFile,
                            300,
                            TimeUnit.SECONDS,
                            new LinkedBlockingDeque<Runnable>(),
                            new ThreadFactory() {
                                @Override
                                public Thread newThread(Runnable r) {
                                    return new Thread(r, "Starman-BigStreamService");
                                }
                            });
                    bigFileExecutor.allowCoreThreadTimeOut(true);
                    // Set last, so a thread that reads true also sees both pools assigned.
                    initialized.compareAndSet(false, true);
                }
            }
        }
    }

    private void execTask(DownloadTask task) {
        //不允许一个任务被重复加入分发器
        if (task.isActive()) {
            StarmanLogger.log("DownloadTask > task is running");
            return;
        }
        // Taken outside the lock, so the recorded start time does not include time spent waiting
        // for the lock.
        task.markStart();
        synchronized (lock) {
            logStatus("exec");
            boolean isNewCell = true;
            boolean hasSyncQueue = false;

            // Reset so the task counts as inactive until one of the branches below marks it READY.
            task.setState(DownloadTask.State.NONE);

            //尝试获取同key的队列，无论是否存在都进行尝试下载
            DownloadSession running = runningTasks.get(task.getKey());
            DownloadSession ready = readyTasks.get(task.getKey()); //准备就绪已经执行的任务
            DownloadSession sync = syncTasks.get(task.getKey());

            // When a session with this key is running, a cancelAll task cancels that session and
            // is routed to a sync session. Otherwise the task joins the running session. If that
            // session refuses the task, the task is routed to sync as well.
            if (running != null) {
                if (task.isCancelAll()) {
                    running.cancel();
                    isNewCell = true;
                    hasSyncQueue = true;
                    StarmanLogger.log("starman > restore cancel all : " + task.getUrl());
                } else {
                    isNewCell = !running.addTask(task);
                    hasSyncQueue = isNewCell;
                    if (!isNewCell) {
                        StarmanLogger.log("starman > addTask to running success :  " + task.getUrl());
                    }
                }
            }

            // A task not yet placed joins an existing ready session with the same key, when that
            // session accepts it.
            if (isNewCell && ready != null) {
                //ready队列存在不会立即下载的任务，不需要兼容cancelAll的逻辑
                isNewCell = !ready.addTask(task);
                if (!isNewCell) {
                    StarmanLogger.log("starman > add to ready queue : " + task.getUrl());
                }
            }

            // Routed to sync: the task joins an existing sync session if possible. Otherwise a new
            // sync session is created below.
            if (hasSyncQueue && sync != null) {
                hasSyncQueue = !sync.addTask(task);

                if (!hasSyncQueue) {
                    isNewCell = false;
                    StarmanLogger.log("starman > add to sync queue : " + task.getUrl());
                }
            }

            // The new session carries this task and its stream type. Without sync routing it runs
            // when the stream's count is under its limit, and waits otherwise. For example, with a
            // limit of 2 big files and 2 running, a third big-file session goes into readyTasks
            // and readyQueue.
            if (isNewCell) {
                StarmanLogger.log("starman > is NewCell : " + task.getUrl());

                DownloadSession downloadSession = new DownloadSession(task);
                downloadSession.addTask(task);
                downloadSession.setListener(task.getStreamType());

                if (!hasSyncQueue) {
                    boolean addWait = false;
                    if (downloadSession.getListener() == DownloadTask.StreamType.BIGFILE_STREAM) {
                        if (runningBigFileCount.get() < maxBigFileCount) {
                            task.setState(DownloadTask.State.READY);
                            downloadSession.setQueueState(DownloadSession.QueueState.RUNNING_QUEUE);
                            bigFileExecutor.execute(downloadSession);
                            runningBigFileCount.incrementAndGet();
                            runningTasks.put(task.getKey(), downloadSession);
                        } else {
                            addWait = true;
                        }
                    } else if (task.getStreamType() == DownloadTask.StreamType.PICTURE_STREAM) {
                        if (runningPictureCount.get() < maxPictureCount) {
                            task.setState(DownloadTask.State.READY);
                            downloadSession.setQueueState(DownloadSession.QueueState.RUNNING_QUEUE);
                            pictureExecutor.execute(downloadSession);
                            runningPictureCount.incrementAndGet();
                            runningTasks.put(task.getKey(), downloadSession);
                        } else {
                            addWait = true;
                        }
                    }
                    if (addWait) {
                        downloadSession.setQueueState(DownloadSession.QueueState.READY_QUEUE);
                        task.setState(DownloadTask.State.READY);
                        readyTasks.put(task.getKey(), downloadSession);
                        readyQueue.add(downloadSession);
                        // Re-sorted on every insert, so readyQueue is always ordered when
                        // pollNextTask reads it.
                        sortReadyQueue();
                    }
                } else {
                    // The sync session is not submitted to any pool. It waits until the running
                    // session with the same key finishes.
                    downloadSession.setQueueState(DownloadSession.QueueState.SYNC_QUEUE);
                    task.setState(DownloadTask.State.READY);
                    syncTasks.put(task.getKey(), downloadSession);
                }
            }
        }
    }

    private void sortReadyQueue() {
        Collections.sort(readyQueue);
    }

    /**
     * Removes the task from every session stored under its key, whichever map holds it.
     */
    public void cancelTask(DownloadTask task) {
        synchronized (lock) {
            //预检查执行中以及等待执行的队列
            DownloadSession running = runningTasks.get(task.getKey());
            DownloadSession ready = readyTasks.get(task.getKey()); //准备就绪已经执行的任务
            DownloadSession sync = syncTasks.get(task.getKey());
            if (running != null) {
                running.removeTask(task);
            }
            if (ready != null) {
                ready.removeTask(task);
            }
            if (sync != null) {
                sync.removeTask(task);
            }
        }
    }

    /**
     * Clears the finished session from whichever maps hold it. containsValue scans each map, and
     * removal then goes by the session's cache key.
     */
    public void onTaskFinished(DownloadSession session) {
        synchronized (lock) {
            if (readyTasks.containsValue(session)) {
                readyTasks.remove(session.getCacheKey());
                readyQueue.remove(session);
            }

            if (syncTasks.containsValue(session)) {
                syncTasks.remove(session.getCacheKey());
            }

            if (runningTasks.containsValue(session)) {
                runningTasks.remove(session.getCacheKey());

                // A sync session waiting for this key is put at the front of the ready queue and
                // then re-sorted, so its final place depends on the session ordering. It is not
                // started here; it runs when pollNextTask reaches it.
                DownloadSession sync = syncTasks.remove(session.getCacheKey());
                if (sync != null) {
                    StarmanLogger.log("starman > sync cell add to ready cell : " + sync.url);
                    sync.setQueueState(DownloadSession.QueueState.READY_QUEUE);
                    readyTasks.put(session.getCacheKey(), sync);
                    readyQueue.add(0, sync);
                    sortReadyQueue();
                }

                // Only a session that was in runningTasks frees a slot. The count is decremented,
                // then the first ready session of the same stream type takes the slot.
                if (session.getListener() == DownloadTask.StreamType.BIGFILE_STREAM) {
                    runningBigFileCount.getAndDecrement();
                    //调度等待中的任务
                    DownloadSession next = pollNextTask(DownloadTask.StreamType.BIGFILE_STREAM);
                    if (next != null) {
                        next.setQueueState(DownloadSession.QueueState.RUNNING_QUEUE);
                        bigFileExecutor.execute(next);
                        runningTasks.put(next.getCacheKey(), next);
                        runningBigFileCount.getAndIncrement();
                    }
                } else if (session.getListener() == DownloadTask.StreamType.PICTURE_STREAM) {
                    runningPictureCount.getAndDecrement();

                    DownloadSession next = pollNextTask(DownloadTask.StreamType.PICTURE_STREAM);
                    if (next != null) {
                        next.setQueueState(DownloadSession.QueueState.RUNNING_QUEUE);
                        pictureExecutor.execute(next);
                        runningTasks.put(next.getCacheKey(), next);
                        runningPictureCount.getAndIncrement();
                    }
                }
            }
            logStatus("finish");
        }
    }

    /**
     * Returns the first unfinished session of the given stream type in readyQueue order and
     * removes it from readyTasks and readyQueue. Returns null when none matches. Finished sessions
     * are skipped but stay in the queue. The caller must hold lock.
     */
    public DownloadSession pollNextTask(DownloadTask.StreamType listener) {
        DownloadSession result = null;

        for (DownloadSession downloadSession : readyQueue) {
            if (downloadSession.getListener() == listener && !downloadSession.isFinished()) {
                result = downloadSession;
                break;
            }
        }
        if (result != null) {
            readyTasks.remove(result.getCacheKey());
            readyQueue.remove(result);
        }
        return result;
    }
}
