/*
 * A host that accepts work to run on the UI thread.
 */
package com.dianping.picassocontroller.vc;

public interface UiThreadHost {
    void postOnUIThread(Runnable runnable);
}
