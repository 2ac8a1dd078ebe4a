package com.meituan.passport;

import android.support.v4.app.Fragment;

/**
 * A part of a passport screen that may take the back key while it is in front.
 */
public class BaseFragment extends Fragment {
    private CallbackRegistry.BackPressedHandler backPressedHandler;

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof ResultCallback) {
            backPressedHandler = FragmentCheckCallback.create(this);
            ((ResultCallback) getActivity()).onResult(this, backPressedHandler);
            ((ResultCallback) getActivity()).onResult(this);
        }
    }

    /**
     * True when this part handled the back key.
     */
    public boolean handleBackPressed() {
        return onBackPressed();
    }

    protected boolean onBackPressed() {
        return false;
    }
}
