/*
 * Contract that JarvisExecutors forwards to once a delegate is present, covering the shared
 * executor, single threads and each pool kind; every creation method receives the caller's name.
 */
package com.sankuai.android.jarvis;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

interface ExecutorDelegate {
  Executor getExecutor();

  Thread newThread(String name, Runnable task);

  /**
   * JarvisExecutors passes null here when the caller supplied no factory, and null for the handler
   * of newThreadPoolExecutor, so implementations must accept null.
   */
  ExecutorService newSingleThreadExecutor(String name, ThreadFactory factory);

  ScheduledExecutorService newScheduledThreadPool(String name, int corePoolSize, ThreadFactory factory);

  ThreadPoolExecutor newThreadPoolExecutor(String name, int corePoolSize, int maximumPoolSize,
      long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory factory, RejectedExecutionHandler handler);

  ScheduledExecutorService newSingleThreadScheduledExecutor(String name, ThreadFactory factory);
}
