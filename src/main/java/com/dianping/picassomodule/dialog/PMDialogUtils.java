/*
 * Maps an animation direction code to enter and exit animation resources. Codes 0 to 3 select
 * entry from the bottom, top, right and left, and any other value falls back to the code-0
 * animations.
 */
package com.dianping.picassomodule.dialog;

import android.support.annotation.AnimRes;

import com.dianping.picassomodule.R;

public final class PMDialogUtils {

    @AnimRes
    public static int getInAnimRes(int direction) {
        final int anim;
        switch (direction) {
            case 0:
                anim = R.anim.pm_dialog_activity_in_bottom_top;
                break;
            case 1:
                anim = R.anim.pm_dialog_activity_in_top_bottom;
                break;
            case 2:
                anim = R.anim.pm_dialog_activity_in_right_left;
                break;
            case 3:
                anim = R.anim.pm_dialog_activity_in_left_right;
                break;
            default:
                anim = R.anim.pm_dialog_activity_in_bottom_top;
                break;
        }
        return anim;
    }

    @AnimRes
    public static int getOutAnimRes(int direction) {
        final int anim;
        switch (direction) {
            case 0:
                anim = R.anim.pm_dialog_activity_out_top_bottom;
                break;
            case 1:
                anim = R.anim.pm_dialog_activity_out_bottom_top;
                break;
            case 2:
                anim = R.anim.pm_dialog_activity_out_left_right;
                break;
            case 3:
                anim = R.anim.pm_dialog_activity_out_right_left;
                break;
            default:
                anim = R.anim.pm_dialog_activity_out_top_bottom;
                break;
        }
        return anim;
    }

}
