/*
 * Shows and hides a single indeterminate loading dialog, kept in the FragmentManager under the tag
 * "progress" so show and hide act on the same instance; both do nothing for a null manager.
 */
package com.sankuai.android.share;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * 显示等待dialog
 */
public class ProgressDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog loadingDialog = new ProgressDialog(getActivity(), getTheme());
        loadingDialog.setIndeterminate(true);
        // Neither back nor an outside touch closes it, so only hide removes it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage("加载中...");
        return loadingDialog;
    }

    /**
     * 展示等待分享的dialog
     *
     * @param fm support library的FragmentManager
     */
    public static void show(FragmentManager fm) {
        if(fm == null) {
            return;
        }
        Fragment fragment = fm.findFragmentByTag("progress");
        // A fragment of another type under this tag is not reused; a new dialog is added beside it
        // under the same tag.
        if (fragment == null || !(fragment instanceof DialogFragment)) {
            fragment = new ProgressDialogFragment();
        }
        if (!fragment.isAdded()) {
            // Allowing state loss keeps this from throwing after the host has saved its state.
            fm.beginTransaction().add(fragment, "progress").commitAllowingStateLoss();
        }
    }

    public static void hide(FragmentManager fm) {
        if(fm == null) {
            return;
        }
        Fragment fragment = fm.findFragmentByTag("progress");
        if (fragment == null || !(fragment instanceof DialogFragment)) {
            return;
        }
        if (fragment.isAdded()) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

}
