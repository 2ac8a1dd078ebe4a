/*
 * Static helpers reading the display metrics of the given context's resources, the soft-input mode
 * of an activity's window, and the system clipboard.
 */
package com.sankuai.xm.imui.common.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.WindowManager;

/**
 * Screen sizes, dp to px, and the text clipboard.
 */
public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    /**
     * Whether the activity's window is resized for the soft keyboard (adjustResize).
     */
    public static boolean isResizeEnabled(Activity activity) {
        // Only the adjust bits of the mode are compared, so the state bits of softInputMode do not
        // matter.
        int mode = activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
        return mode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service the copy is skipped; the clip has no label.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }
}
