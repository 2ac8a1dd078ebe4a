/*
 * The dialog is kept in a field so that hideProgressDialog can dismiss it later.
 */
package com.sankuai.android.spawn.base;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

/**
 * 基础Fragment: a blocking progress dialog for the work a screen waits on.
 */
public class BaseFragment extends Fragment {

    protected ProgressDialog progressDialog;

    protected void showProgressDialog(int resId) {
        // Nothing is shown when the fragment is detached or its activity is finishing, because a
        // dialog needs a live window.
        if (getActivity() != null && !getActivity().isFinishing()) {
            progressDialog = ProgressDialog.show(getActivity(), "", getString(resId));
            progressDialog.setIndeterminate(true);
            // Back cancels the dialog, but a touch outside it does not.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    protected void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
