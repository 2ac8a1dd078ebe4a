/*
 * Base for simple alert dialogs. onCreateDialog builds an AlertDialog with a fixed tip title and
 * lets subclasses add message and buttons through buildContent. show falls back to a commit that
 * tolerates state loss when the normal show throws. The nested tips class reads its text from the
 * "message" argument and offers one button.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import com.meituan.passport.R;

/**
 * 所有要弹出AlertDialog主程都需要继承该类
 *
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class AlertDialogFragment extends DialogFragment {

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.passport_tip);
        // buildContent runs after the title is set, so a subclass may replace the title.
        buildContent(builder);
        return builder.create();
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // super.show can throw, for example after the activity has saved its state. The catch adds
        // the fragment with commitAllowingStateLoss so the dialog still appears.
        try {
            super.show(fm, tag);
        } catch (Exception e) {
            final FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * 构造AlertDialog的内容
     */
    protected abstract void buildContent(AlertDialog.Builder builder);

    /**
     * 显示提示语和一个“我知道了”的按钮
     */
    public static class SimpleTipsWithKnownButton extends AlertDialogFragment {


        @Override
        protected void buildContent(AlertDialog.Builder builder) {
            // With no arguments the message is empty; arguments without the key yield null.
            String msg = getArguments() == null ? "" : getArguments().getString("message");
            // A null listener means the button only closes the dialog.
            builder.setMessage(msg).setNegativeButton(R.string.passport_known, null);
        }
    }
}
