/*
 * Callback handed the PicassoVcListener once it is ready for use.
 */
package com.dianping.picassobox.listener;

import com.dianping.picassocontroller.vc.PicassoVcListener;

public interface VcListener {
    void onVcReady(PicassoVcListener vc);
}
