/*
 * Covers the screen with a full-size popup whose background is the dim drawable, and holds a
 * screen-dim wake lock while it is shown so the display stays on. showDim or showDimWithDrawable
 * take the lock and show the popup, dismiss hides it and drops the lock, and release does both and
 * clears both fields. After release no other method may be called, since popupWindow is then null.
 */
package com.sankuai.xm.imui.common.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class DimBackgroundHelper {
    private PopupWindow popupWindow;
    private PowerManager.WakeLock wakeLock;

    public DimBackgroundHelper(Context context) {
        popupWindow = new PopupWindow(new View(context), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "dim_wake_loc");
        // Without reference counting, one release undoes any number of acquires; the isHeld checks
        // in the helpers also keep acquire and release from repeating.
        wakeLock.setReferenceCounted(false);
    }

    private static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private static void acquireWakeLock(PowerManager.WakeLock wakeLock) {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public final void showDim(View anchor) {
        // Alpha 224 of 255 makes the black about 88% opaque.
        showDimWithDrawable(new ColorDrawable(Color.argb(224, 0, 0, 0)), anchor);
    }

    public final void showDimWithDrawable(Drawable drawable, View anchor) {
        acquireWakeLock(wakeLock);
        popupWindow.setBackgroundDrawable(drawable);
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public final void dismiss() {
        popupWindow.dismiss();
        releaseWakeLock(wakeLock);
    }

    public final void release() {
        releaseWakeLock(wakeLock);
        wakeLock = null;
        popupWindow.dismiss();
        popupWindow = null;
    }
}
