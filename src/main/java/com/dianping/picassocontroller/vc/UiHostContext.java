/*
 * Joins HostContext with UiThreadHost, a host that can also run work on the UI thread.
 */
package com.dianping.picassocontroller.vc;

public interface UiHostContext extends HostContext, UiThreadHost {
}
