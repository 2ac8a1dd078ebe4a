/*
 * Picks the dialog proxy for an activity from the integer "type" extra in its intent. A value of 1
 * gives a centered dialog and 2 a custom-positioned one; any other value, including a missing
 * extra, gives the full-screen default.
 */
package com.dianping.picassomodule.dialog;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

public final class ActivityProxyFactory {

    private ActivityProxyFactory() {
        // Throws, so the class cannot be instantiated, not even by reflection.
        throw new AssertionError();
    }

    public static IActivityDialogProxy getProxy(@NonNull FragmentActivity activity, @NonNull IFragmentCreator fragmentCreator) {
        IActivityDialogProxy dialogProxy;

        switch (activity.getIntent().getIntExtra("type", -1)) {
            case 1:
                dialogProxy = new CenterDialogProxy(activity, fragmentCreator);
                break;
            case 2:
                dialogProxy = new CustomDialogProxy(activity, fragmentCreator);
                break;
            default:
                dialogProxy = new FullScreenDialogProxy(activity, fragmentCreator);
                break;
        }

        return dialogProxy;
    }
}
