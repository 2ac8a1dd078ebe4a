/*
 * Shows a toast on JS request, only for PMHostWrapper hosts and always on the UI thread. The toast
 * is attached to the agent's PMDialog when one exists, otherwise to the host's Activity. Its
 * gravity and a 50 dp edge margin are chosen from "position".
 */
package com.dianping.picassomodule.module;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.VCHost;
import com.dianping.picassomodule.PicassoAgent;
import com.dianping.picassomodule.utils.PMHostWrapper;
import com.dianping.picassomodule.widget.PMDialog;
import com.sankuai.meituan.android.ui.widget.CustomToast;

import org.json.JSONObject;

@PCSBModule(name = "moduleModal", enabled = true)
public class PMModalModule {

    @PCSBMethod
    public void toast(final HostContext host, final JSONObject args, final JsCallback callback) {
        if (host instanceof PMHostWrapper) {
            final VCHost vc = (VCHost)host;
            vc.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // The cast assumes the wrapper's agent is a PicassoAgent. With no dialog, the
                    // host context must be an Activity for the cast below.
                    PMDialog pmDialog = ((PicassoAgent)((PMHostWrapper)host).getHoloAgent()).pmDialog;
                    CustomToast toast = null;
                    if (pmDialog != null) {
                        toast = new CustomToast(pmDialog, args.optString("message"), args.optInt("duration")).setGravity(getToastGravity(args.optString("position")));
                    } else {
                        toast = new CustomToast((Activity)host.getContext(), args.optString("message"), args.optInt("duration")).setGravity(getToastGravity(args.optString("position")));
                    }
                    // Only "top" and "bottom" get a 50 dp margin from their edge. For example,
                    // "bottom" gives bottom-center gravity with a 50 dp bottom margin, while
                    // "center" or an unknown value gets none.
                    if ("top".equals(args.optString("position"))) {
                        toast.setMargins(0, CustomToast.dip2px(host.getContext(), 50), 0, 0);
                    } else if ("bottom".equals(args.optString("position"))) {
                        toast.setMargins(0, 0, 0, CustomToast.dip2px(host.getContext(), 50));
                    }
                    toast.show();
                }
            });
        }
    }

    private int getToastGravity(String position) {
        // The default covers an empty position, "bottom" and any unrecognised value. Only "center"
        // and "top" change it.
        int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        if (!TextUtils.isEmpty(position)) {
            if (position.equals("center")) {
                gravity = Gravity.CENTER;
            } else if (position.equals("top")) {
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            }
        }
        return gravity;
    }
}
