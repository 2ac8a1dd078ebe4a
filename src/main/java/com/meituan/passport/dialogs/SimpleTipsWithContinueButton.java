/*
 * Alert dialog with a message plus continue and cancel buttons, built through the nested Builder.
 * build stores the message and button texts in the fragment's arguments and passes the click
 * listeners to setters. buildContent reads the arguments back, falls back to default button
 * labels, and adds message, buttons and a back-key hook only when a message is present. Back and
 * outside touch can't cancel the dialog, so back presses are reported to the cancel listener
 * instead.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.meituan.passport.R;

/**
 * 显示提示信息，同时包含“继续"按钮和”取消“按钮。
 */
@Deprecated
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SimpleTipsWithContinueButton extends AlertDialogFragment {

    /**
     * Listeners live only in fields, unlike the texts kept in arguments, so a recreated fragment
     * has none.
     */
    private DialogInterface.OnClickListener continueListener;
    private DialogInterface.OnClickListener cancelListener;
    /**
     * Filled by buildContent from the arguments.
     */
    private String message;
    private String continueText;
    private String cancelText;

    /**
     * The only way to get an instance here is through Builder.build.
     */
    private static SimpleTipsWithContinueButton createInstance() {
        return new SimpleTipsWithContinueButton();
    }

    public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setContinueListener(DialogInterface.OnClickListener continueListener) {
        this.continueListener = continueListener;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The dialog stays open on back and outside touch; only the buttons close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    protected void buildContent(AlertDialog.Builder builder) {
        if (getArguments() != null) {
            final Bundle args = getArguments();

            // Without the key, message stays null on the first build, and the dialog then gets no
            // content.
            if (args.containsKey("message")) {
                message = args.getString("message");
            }

            if (args.containsKey("continueButtonText")) {
                // The fallback in getString applies only when the key maps to null; build stores
                // only non-empty texts.
                continueText = args.getString("continueButtonText", getString(R.string.passport_continue));
            } else {
                continueText = getString(R.string.passport_continue);
            }

            if (args.containsKey("cancelButtonText")) {
                cancelText = args.getString("cancelButtonText", getString(R.string.passport_cancel));
            } else {
                cancelText = getString(R.string.passport_cancel);
            }
        }

        // An empty or missing message leaves only the base title: no message, no buttons and no
        // key hook.
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message)
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                            // Only the key-down of back reports to cancelListener, with which set
                            // to 0. Returning false lets the key go on, but since the dialog can't
                            // be cancelled it stays open.
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                                if (cancelListener != null) {
                                    cancelListener.onClick(dialogInterface, 0);
                                }
                            }
                            return false;
                        }
                    })
                    .setCancelable(false)
                    .setPositiveButton(continueText, continueListener)
                    .setNegativeButton(cancelText, cancelListener);
        }
    }

    public static class Builder {
        private String message;
        private String continueText;
        private String cancelText;
        private DialogInterface.OnClickListener continueListener;
        private DialogInterface.OnClickListener cancelListener;

        /**
         * The constructor is private, so this is how callers start a build.
         */
        public static Builder newBuilder() {
            return new Builder();
        }

        private Builder() {
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setContinueText(String continueText) {
            this.continueText = continueText;
            return this;
        }

        public Builder setContinueListener(DialogInterface.OnClickListener listener) {
            continueListener = listener;
            return this;
        }

        public SimpleTipsWithContinueButton build() {
            final SimpleTipsWithContinueButton instance = SimpleTipsWithContinueButton.createInstance();
            final Bundle args = new Bundle();

            // Only non-empty texts are stored, so null or empty ones fall back to the default
            // labels in buildContent.
            if (!TextUtils.isEmpty(message)) {
                args.putString("message", message);
            }

            if (!TextUtils.isEmpty(continueText)) {
                args.putString("continueButtonText", continueText);
            }

            if (!TextUtils.isEmpty(cancelText)) {
                args.putString("cancelButtonText", cancelText);
            }

            instance.setArguments(args);
            // Listeners go through setters rather than arguments, because a Bundle can't hold
            // them.
            instance.setContinueListener(continueListener);
            instance.setCancelListener(cancelListener);

            return instance;
        }
    }
}
