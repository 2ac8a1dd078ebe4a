/*
 * Watches an Activity's content view for layout and scroll changes and turns them into expose and
 * unexpose callbacks. A layout pass calls onExpose at once unless a scroll is in progress. A
 * scroll clears the static canExpose flag and debounces a delayed message; when it fires, it calls
 * onUnexpose and sets the flag again. Layout-driven exposure is thus suspended until scrolling has
 * stopped for the delay.
 */
package com.dianping.ditingcore.expose;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;

class ExposeHelper {

  /**
   * Static, so a scroll in any watched Activity pauses layout-driven exposure in all of them until
   * a debounced message sets it back.
   */
  private static boolean canExpose = true;

  public static void watch(Activity activity, ExposeCallback callback) {
    // Default debounce of 200 ms.
    watchWithDelay(activity, callback, 200);
  }

  public static void watchWithDelay(Activity activity, ExposeCallback callback, int delay) {
    ScrollLayoutListener scrollLayoutListener = new ScrollLayoutListener(activity, callback, delay);
    // Both listeners go on the content view's ViewTreeObserver, which fires for layout and scroll
    // changes anywhere in that view tree.
    View content = activity.findViewById(android.R.id.content);
    ViewTreeObserver observer = content.getViewTreeObserver();
    observer.addOnGlobalLayoutListener(scrollLayoutListener);
    observer.addOnScrollChangedListener(scrollLayoutListener);
  }

  public static void unwatch(Activity activity) {

  }

  private static class ScrollLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener {

    private Activity activity;
    private ExposeHelper.ExposeCallback callback;
    private int delayMs;
    /**
     * Bound to the main looper, so the delayed onUnexpose runs on the UI thread.
     */
    private Handler delayHandler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 1:
            if (callback != null) {
              callback.onUnexpose(activity);
              canExpose = true;
            }
            break;
        }
      }
    };

    public ScrollLayoutListener(Activity activity, ExposeCallback callback, int delay) {
      this.activity = activity;
      this.callback = callback;
      this.delayMs = delay;
    }

    @Override
    public void onGlobalLayout() {
      exposeNow(activity);
    }

    @Override
    public void onScrollChanged() {
      scheduleExpose(activity);
    }

    private void exposeNow(Context context) {
      if (canExpose && callback != null) {
        callback.onExpose(context);
      }
    }

    private void scheduleExpose(Context context) {
      canExpose = false;
      if (delayMs > 0) {
        // Dropping the pending message restarts the wait. With a 200 ms delay, scrolls at 0, 100
        // and 150 ms give a single onUnexpose at about 350 ms.
        delayHandler.removeMessages(1);
        Message msg = Message.obtain(delayHandler, 1);
        delayHandler.sendMessageDelayed(msg, delayMs);
      } else {
        if (callback != null) {
          callback.onUnexpose(context);
        }
      }
    }
  }

  public interface ExposeCallback {

    void onExpose(Context context);

    void onUnexpose(Context context);
  }
}
