/*
 * Shows a forgot-password dialog offering dynamic login, password retrieval or cancel.
 * buildContent puts a PasswordRetrieveView with a tip and three buttons into an AlertDialog. The
 * first two buttons notify the optional RetrieveListener set through setListener, and every button
 * then closes the dialog.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.meituan.passport.R;
import com.meituan.passport.view.PasswordRetrieveView;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class LoginPasswordRetrieve extends DialogFragment {


    /**
     * Kept only in a field, not in arguments, so a recreated fragment starts with null, and the
     * buttons then just close the dialog.
     */
    private RetrieveListener listener;


    /**
     * Returns this so the call can be chained after construction.
     */
    public LoginPasswordRetrieve setListener(RetrieveListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        buildContent(builder);
        builder.create();
        return builder.create();
    }

    protected void buildContent(AlertDialog.Builder builder) {
        builder.setTitle(R.string.passport_forget_password_tip);
        final PasswordRetrieveView v = new PasswordRetrieveView(getContext());
        // Each button's click handler is a method reference bound to this fragment.
        v.setTip(R.string.passport_recommend_dynamic_login_tip)
                .addButton(R.string.passport_dynamic_login_recommend, this::onDynamicLoginClick)
                .addButton(R.string.passport_retrieve_password, this::onRetrievePasswordClick)
                .addButton(R.string.passport_cancel, this::onCancelClick);
        builder.setView(v);
    }

    void onDynamicLoginClick(View view) {
        if (listener != null) listener.onDynamicLogin();
        // The listener is notified before dismissal, while the fragment is still attached.
        // Dismissing with state loss allowed still works after the activity has saved its state.
        dismissAllowingStateLoss();
    }

    void onRetrievePasswordClick(View view) {
        if (listener != null) listener.onRetrievePassword();
        dismissAllowingStateLoss();
    }

    void onCancelClick(View view) {
        dismissAllowingStateLoss();
    }

    /**
     * Callbacks for the two choices other than cancel.
     */
    public interface RetrieveListener {

        void onDynamicLogin();

        void onRetrievePassword();
    }

}
