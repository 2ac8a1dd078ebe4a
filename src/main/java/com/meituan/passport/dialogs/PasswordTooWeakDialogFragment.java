/*
 * Warns that the password is too weak and offers to change it. Neither the back key nor an outside
 * touch closes the dialog. Choosing modify sends an intent limited to the host package and
 * finishes the activity when something handles it; choosing cancel finishes the host activity.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.support.v7.app.AlertDialog;

import com.meituan.passport.R;

/**
 * 如果密码强度太弱，弹出改密码提示
 *
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class PasswordTooWeakDialogFragment extends AlertDialogFragment {

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // With both off, the user has to pick one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel also closes the host activity; the null check covers a fragment that is no
        // longer attached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected void buildContent(AlertDialog.Builder builder) {
        builder.setMessage(R.string.passport_password_weak_tip)
                .setPositiveButton(R.string.passport_modify_password, this::onModifyPassword)
                .setNegativeButton(R.string.passport_cancel, this::onCancelPassword);
    }

    void onModifyPassword(DialogInterface dialog, int which) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            final Intent intent = new Intent("com.meituan.android.intent.action.modify_password");
            // setPackage limits resolution to activities in this app's own package.
            intent.setPackage(getActivity().getPackageName());
            // If nothing in the package handles the action, the activity stays open and the button
            // only closes the dialog.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        }
    }


    void onCancelPassword(DialogInterface dialog, int which) {
        // isAdded comes first so getActivity is attached before isFinishing is checked.
        if (isAdded() && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }


}
