/*
 * Abstract API for view exposure tracking, with a lazily created ExposeManagerImpl singleton.
 * Callers start a page with startExpose and register views with trackView. resetActivity and
 * attachActivity re-report views, and stopExpose ends tracking for a page.
 */
package com.dianping.ditingcore.expose;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.dianping.ditingcore.model.TrackableModel;

public abstract class ExposeManager {

  private static ExposeManager instance;

  public ExposeManager() {
  }

  public static ExposeManager getInstance() {
    if (instance == null) {
      synchronized (ExposeManager.class) {
        if (instance == null) {
          instance = new ExposeManagerImpl();
        }
      }
    }
    return instance;
  }

  public abstract void startExpose(@NonNull Activity activity);

  public abstract void trackView(@NonNull View view, TrackableModel model);

  public abstract void stopExpose(@NonNull Activity activity);

  public abstract void resetActivity(@NonNull Activity activity);

  /**
   * Does nothing in this class; ExposeManagerImpl overrides it.
   */
  public void attachActivity(@NonNull Activity activity) {

  }
}
