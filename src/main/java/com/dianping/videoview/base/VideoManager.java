/*
 * Keeps one shared video setup object, created lazily through a holder class, that stores the
 * application context and initializes the cache the first time init gets a non-null context.
 */
package com.dianping.videoview.base;

import android.app.Application;
import android.content.Context;

import com.dianping.cache.CacheManager;
import com.dianping.imagemanager.base.ImageRuntime;

public class VideoManager
{
  public static boolean enabled = false;
  public Context appContext;
  public boolean initialized;
  private Object lock = new Object();

  private VideoManager()
  {
    this.initialized = false;
  }

  public static VideoManager getInstance()
  {
    return VideoManager.SingletonHolder.INSTANCE;
  }

  public void init(Context context)
  {
    // Image runtime setup runs on every call, before the null and already-initialized checks.
    ImageRuntime.getInstance().init(context);
    if ((this.initialized) || (context == null))
      return;
    // Any non-Application context is swapped for its application context, so the stored reference
    // is the app-wide one.
    if ((context instanceof Application))
      this.appContext = context;
    else
      this.appContext = context.getApplicationContext();
    // The cache receives the context as passed in, not appContext.
    CacheManager.init(context);
    this.initialized = true;
  }

  /**
   * The JVM initializes this class on the first getInstance call, so the instance is built lazily
   * and just once under class-initialization rules.
   */
  private static class SingletonHolder
  {
    static final VideoManager INSTANCE = new VideoManager();
  }
}
