/*
 * Static factory for threads and executors: every method that takes a name first rejects a null or
 * empty one, then either forwards to the installed ExecutorDelegate or, with none, builds the
 * standard java.util.concurrent object itself. The fixed and cached pool helpers reuse
 * newThreadPoolExecutor, so they get its name check and delegate routing. Fallback paths without a
 * caller factory use NamedThreadFactory, which numbers threads after the given name.
 */
package com.sankuai.android.jarvis;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class JarvisExecutors {
  /**
   * Volatile so a delegate set on one thread is seen by calls on others; null means every method
   * uses its built-in fallback.
   */
  private static volatile ExecutorDelegate delegate;

  private JarvisExecutors() {}

  public static Executor getExecutor() {
    // without a delegate, fall back to the platform's shared pool
    return delegate == null ? AsyncTask.THREAD_POOL_EXECUTOR : delegate.getExecutor();
  }

  public static Thread newThread2(String name, Runnable task) {
    // TextUtils.isEmpty rejects both null and "", though the message only mentions null.
    if (TextUtils.isEmpty(name)) {
      throw new IllegalArgumentException("thread name must not be null");
    }
    if (task == null) {
      throw new IllegalArgumentException("thread task must not be null");
    }
    // without a delegate, create a plain thread
    return delegate == null ? new Thread(task, name) : delegate.newThread(name, task);
  }

  public static ExecutorService newSingleThreadExecutor(String name) {
    if (TextUtils.isEmpty(name)) {
      throw new IllegalArgumentException("thread name must not be null");
    }
    return delegate == null ? Executors.newSingleThreadExecutor(new NamedThreadFactory(name)):delegate.newSingleThreadExecutor(name, null);
  }

  public static ExecutorService newSingleThreadExecutorWithFactory(String name, ThreadFactory factory) {
    if (TextUtils.isEmpty(name)) {
      throw new IllegalArgumentException("thread name must not be null");
    }
    // On the fallback path the name is only validated, not used: the caller's factory names the
    // thread, and a null factory makes Executors throw NullPointerException.
    return delegate == null ? Executors.newSingleThreadExecutor(factory):delegate.newSingleThreadExecutor(name, factory);
  }

  public static ExecutorService newFixedThreadPool(String name, int nThreads) {
    // Core and max are both nThreads with an unbounded queue, so extra tasks queue rather than add
    // threads; nThreads of 0 makes ThreadPoolExecutor throw IllegalArgumentException.
    return newThreadPoolExecutor(name, nThreads, nThreads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
  }

  public static ExecutorService newCachedThreadPool(String name) {
    // Zero core threads and a SynchronousQueue: each task goes straight to an idle thread or a new
    // one, and threads idle for 60 seconds exit.
    return newThreadPoolExecutor(name, 0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
  }

  public static ScheduledExecutorService newSingleThreadScheduledExecutor(String name) {
    if (TextUtils.isEmpty(name)) {
      throw new IllegalArgumentException("thread name must not be null");
    }
    return delegate == null ? Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(name)):delegate.newSingleThreadScheduledExecutor(name, null);
  }

  public static ScheduledExecutorService newScheduledThreadPool(String name, int corePoolSize) {
    if (TextUtils.isEmpty(name)) {
      throw new IllegalArgumentException("thread name must not be null");
    }
    return delegate == null ? Executors.newScheduledThreadPool(corePoolSize,  new NamedThreadFactory(name)):delegate.newScheduledThreadPool(name, corePoolSize, null);
  }

  public static ScheduledExecutorService newScheduledThreadPoolWithFactory(String name, int corePoolSize,
      ThreadFactory factory) {
    if (TextUtils.isEmpty(name)) {
      throw new IllegalArgumentException("thread name must not be null");
    }
    return delegate == null ? Executors.newScheduledThreadPool(corePoolSize,  factory):delegate.newScheduledThreadPool(name, corePoolSize, factory);
  }

  public static ThreadPoolExecutor newThreadPoolExecutor(String name, int corePoolSize, int maximumPoolSize,
      long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
    if (TextUtils.isEmpty(name)) {
      throw new IllegalArgumentException("thread name must not be null");
    }
    // With no delegate the pool uses ThreadPoolExecutor's default rejection handler; the delegate
    // gets null for both factory and handler and picks its own.
    return delegate == null ? new ThreadPoolExecutor(
        corePoolSize ,
        maximumPoolSize , keepAliveTime, unit, workQueue, new NamedThreadFactory(name)):delegate.newThreadPoolExecutor(
        name,
        corePoolSize ,
        maximumPoolSize , keepAliveTime, unit, workQueue,null,null);
  }

  public static ThreadPoolExecutor newThreadPoolExecutorWithFactory(String name, int corePoolSize, int maximumPoolSize,
      long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory factory) {
    if (TextUtils.isEmpty(name)) {
      throw new IllegalArgumentException("thread name must not be null");
    }
    return delegate == null ? new ThreadPoolExecutor(
        corePoolSize , maximumPoolSize , keepAliveTime, unit, workQueue, factory):delegate.newThreadPoolExecutor(
        name,
        corePoolSize , maximumPoolSize , keepAliveTime, unit, workQueue, factory, null);
  }

  public static ThreadPoolExecutor newThreadPoolExecutorWithHandler(String name, int corePoolSize,
      int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
      ThreadFactory factory, RejectedExecutionHandler handler) {
    if (TextUtils.isEmpty(name)) {
      throw new IllegalArgumentException("thread name must not be null");
    }
    // Factory and handler pass straight through; on the fallback path a null for either makes
    // ThreadPoolExecutor throw NullPointerException.
    return delegate == null ? new ThreadPoolExecutor(
        corePoolSize , maximumPoolSize , keepAliveTime, unit, workQueue, factory, handler):delegate.newThreadPoolExecutor(
        name,
        corePoolSize , maximumPoolSize , keepAliveTime, unit, workQueue, factory, handler);
  }

  /**
   * Extends AtomicInteger to use itself as a thread-safe counter, so threads from one factory are
   * numbered name#0, name#1, and so on without extra locking.
   */
  static class NamedThreadFactory extends AtomicInteger  implements ThreadFactory {
    String name;

    NamedThreadFactory(String name) {
      this.name = name;
    }

    @Override
    public Thread newThread(Runnable task) {
      Thread thread = new Thread(task, name + "#" + getAndIncrement());
      // A new Thread inherits daemon status and priority from the thread that creates it, so both
      // are reset: pool threads stay non-daemon at normal priority whichever thread triggered
      // their creation.
      if (thread.isDaemon()) {
        thread.setDaemon(false);
      }
      if (thread.getPriority() != Thread.NORM_PRIORITY) {
        thread.setPriority(Thread.NORM_PRIORITY);
      }
      return thread;
    }
  }

}
