/*
 * Abstract contract, generic over the parameter type, for forwarding page-tracking calls to a
 * statistics backend. StatisticsAdapterImpl implements it with PageParams, and Diting calls it
 * through getInstance.
 */
package com.dianping.diting;

import android.content.Context;
import android.support.annotation.NonNull;

public abstract class StatisticsAdapter<T> {

  public abstract void setGlobalParams(@NonNull Context context, T parameters);

  public abstract void enablePageTrack(@NonNull Context context, boolean enabled);

  public abstract void onPageAppear(@NonNull Object context, @NonNull String pageName, T parameters);

  public abstract void onPageDisappear(@NonNull Object context, String pageName, T parameters);
}
