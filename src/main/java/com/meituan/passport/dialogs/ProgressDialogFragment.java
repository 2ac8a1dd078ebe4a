/*
 * Shows a modal progress dialog with a message while work runs, and hides it again. showProgress
 * and dismissProgress find the dialog through the shared fragment tag "progress", so at most one
 * is added per FragmentManager. The message resource travels in the fragment arguments, is read in
 * onCreate and is put into the text view once the layout is inflated.
 */
package com.meituan.passport.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.passport.R;

/**
 * 操作过程中，遮住界面，防止用户操作，同时提示用户正在处理。
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ProgressDialogFragment extends DialogFragment {

    private TextView messageView;
    /**
     * Stays 0 when the fragment has no arguments; otherwise onCreate replaces it.
     */
    @StringRes
    private int messageResId = 0;

    /**
     * The message id goes into the arguments rather than a field, so the framework restores it
     * when it recreates the fragment.
     */
    public static ProgressDialogFragment newInstance(@StringRes int resId) {
        final ProgressDialogFragment fragment = new ProgressDialogFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt("msgResId", resId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because the dialog is built after this step.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.PassportDialogFragment);
        if (getArguments() != null) {
            // The loading string is only a fallback when the key is absent, since newInstance
            // always writes it.
            messageResId = getArguments().getInt("msgResId", R.string.passport_loading);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passport_progress_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView = (TextView) view.findViewById(R.id.passport_progress_text);
        messageView.setText(messageResId);
    }

    public static void showProgress(FragmentManager fragmentManager,
                                    @StringRes int resId) {
        if (fragmentManager != null) {
            Fragment progressDialog = fragmentManager
                    .findFragmentByTag("progress");
            // A new dialog is made if the tag is free or holds another fragment type; a reused
            // dialog keeps its old message and ignores resId.
            if (!(progressDialog instanceof ProgressDialogFragment)) {
                progressDialog = newInstance(resId);
            }
            if (!progressDialog.isAdded()) {
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(progressDialog, "progress");
                // Committing with state loss allowed avoids an exception after the state is saved,
                // but the add may then be lost.
                transaction.commitAllowingStateLoss();
            }
        }
    }

    public static void dismissProgress(FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            // A dialog whose add is still pending is found by its tag only once it has run.
            if (!fragmentManager.isDestroyed()) {
                fragmentManager.executePendingTransactions();
            }
            final Fragment progressDialog = fragmentManager.findFragmentByTag(
                    "progress");
            // Any DialogFragment under the tag is dismissed, not only this class.
            if (progressDialog instanceof DialogFragment) {
                if (progressDialog.isAdded()) {
                    ((DialogFragment) progressDialog).dismissAllowingStateLoss();
                }
            }
        }
    }
}
