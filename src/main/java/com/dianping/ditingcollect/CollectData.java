/*
 * Abstract TrackableModel carrying a generic payload and model plus key, page name, channel and
 * priority, with priority defaulting to Integer.MAX_VALUE.
 */
package com.dianping.ditingcollect;

import com.dianping.ditingcore.model.TrackableModel;

/**
 * Collect数据模型
 */
public abstract class CollectData<T,P> extends TrackableModel {
  public T payload;
  public P model;

  public String key = null;
  public String pageName = null;
  public String channel = null;
  public int priority = Integer.MAX_VALUE;
}
