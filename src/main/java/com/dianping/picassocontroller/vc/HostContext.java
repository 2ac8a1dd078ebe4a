/*
 * Contract a host supplies: its id, an Android Context, and module instances looked up by class.
 */
package com.dianping.picassocontroller.vc;

import android.content.Context;

public interface HostContext {
    String getHostId();
    Context getContext();
    Object moduleInstanceForClass(Class service);
}
