package com.sankuai.xm.base.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

public class DialogUtils {
    public static void show(Dialog dialog) {
        if (dialog != null) {
            show(dialog, dialog.getContext());
        }
    }

    /**
     * Shows the dialog unless the Activity behind the context is gone.
     */
    public static void show(Dialog dialog, Context context) {
        // A null dialog or one already showing is left alone.
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Context c = context;
        // Unwraps ContextWrapper layers until it reaches an Activity or a context that is not a
        // wrapper.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        // Skips show on a finishing or destroyed Activity; non-Activity contexts get no such
        // check.
        if (c instanceof Activity && !ActivityUtils.isActivityAlive((Activity) c)) {
            return;
        }
        dialog.show();
    }

    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                // The dismiss is wrapped in a try, and an IllegalArgumentException from it is
                // swallowed.
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window is already detached
            }
        }
    }
}
