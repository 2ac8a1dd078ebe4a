/*
 * show puts the message into the arguments, shows the dialog and returns the subject's stream at
 * once, so the caller can subscribe before any button is pressed. Either button emits its id once
 * and then completes the stream.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.meituan.passport.R;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Tells the user that the phone number is already bound to another account (code 101055); the
 * dialog button pressed (DialogInterface.BUTTON_*) comes out of the returned stream.
 */
public class UserPhoneBindedErrorFragment extends DialogFragment {
    private final PublishSubject<Integer> resultSubject = PublishSubject.create();

    public static Observable<Integer> show(String message, FragmentActivity activity) {
        UserPhoneBindedErrorFragment fragment = new UserPhoneBindedErrorFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), "phonebinded");
        return fragment.resultSubject.asObservable();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads the message without a null check on getArguments(), which holds when the fragment
        // is built through show.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.passport_tip)
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(R.string.passport_continue, (dialog, which) -> finish(which))
                .setNegativeButton(R.string.passport_cancel, (dialog, which) -> finish(which))
                .create();
    }

    private void finish(int which) {
        // which is DialogInterface.BUTTON_POSITIVE for continue and BUTTON_NEGATIVE for cancel, so
        // subscribers compare against those constants. Completing right after means the stream
        // ends after one value.
        resultSubject.onNext(which);
        resultSubject.onCompleted();
    }
}
