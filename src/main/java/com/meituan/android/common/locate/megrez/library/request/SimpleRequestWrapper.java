/*
 * Request that needs the engine for its whole life: starting registers with the scheduler and
 * starts the timer at once, stopping undoes both, and any error stops it.
 */
package com.meituan.android.common.locate.megrez.library.request;

import com.meituan.android.common.locate.megrez.library.RequestConfig;

public class SimpleRequestWrapper extends BaseRequestWrapper {

  public SimpleRequestWrapper(RequestScheduler manager, InertialLocationListener listener, RequestConfig config) {
    super(manager, listener, config);
  }

  @Override
  protected void onError(int errType) {
    stop();
  }

  @Override
  public void onStart() {
    registerWithManager();
    startTimer();
  }

  @Override
  public void onStop() {
    unregisterFromManager();
    stopTimer();
  }
}
