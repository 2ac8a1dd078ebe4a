/*
 * The alert shows the message argument. Its reset button opens the password reset screen and
 * forwards that screen's stream into this fragment's subject. The cancel button, or a cancel of
 * the dialog itself, ends the subject with an error. Callers must subscribe to getResultObservable
 * before the user acts, because a PublishSubject replays nothing.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;

import com.meituan.passport.R;
import com.meituan.passport.ResetPasswordFragment;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Tells the user that the account is locked (codes 401-405, with the server's message) and offers
 * to set a new password; the new session token comes out of getResultObservable(), a cancel ends
 * it with a UserLockException.
 */
public class UserLockDialogFragment extends DialogFragment {
    private final PublishSubject<String> resultSubject = PublishSubject.create();

    public static class UserLockException extends Exception {
        public UserLockException(String message) {
            super(message);
        }
    }

    public Observable<String> getResultObservable() {
        return resultSubject.asObservable();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When there are no arguments, an empty Bundle stands in, so message, username and code
        // read as null, null and 0.
        final Bundle args = getArguments() == null ? new Bundle() : getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.passport_tip)
                .setMessage(args.getString("message"))
                .setPositiveButton(R.string.passport_reset_password, (dialog, which) -> showResetPassword(args))
                .setNegativeButton(R.string.passport_cancel, (dialog, which) -> cancel(args))
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling the dialog itself, not only pressing the button, ends the stream with the
        // same UserLockException and its message.
        cancel(getArguments() == null ? new Bundle() : getArguments());
    }

    private void cancel(Bundle args) {
        resultSubject.onError(new UserLockException(args.getString("message")));
    }

    private void showResetPassword(Bundle args) {
        ResetPasswordFragment reset = new ResetPasswordFragment();
        Bundle resetArgs = new Bundle();
        resetArgs.putString("user", args.getString("username"));
        // The code is passed on as text (405 becomes "405") and also picks the reset type: 1 for
        // 405, 0 for every other code, including a missing one.
        resetArgs.putString("code", String.valueOf(args.getInt("code")));
        resetArgs.putInt("resetpasswordType", args.getInt("code") == 405 ? 1 : 0);
        resetArgs.putString("message", args.getString("message"));
        reset.setArguments(resetArgs);
        // Subscribing this subject to the reset screen's subject passes that screen's values,
        // error and completion unchanged to whoever watches getResultObservable.
        reset.resultSubject.subscribe(resultSubject);
        reset.show(getFragmentManager(), "resetpassword");
    }
}
