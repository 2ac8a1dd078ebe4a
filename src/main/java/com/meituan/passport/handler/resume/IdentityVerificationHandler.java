/*
 * Handles PassportException code 1 by running identity verification in a headless
 * IdentityVerificationFragment, whose user observable replaces the failed stream. The constructors
 * decide whether verification runs: the activity-only one clears identityRequired, so code 1 then
 * just completes empty. The three-argument one keeps it true and forwards mobile and countryCode
 * to the fragment.
 */
package com.meituan.passport.handler.resume;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.IdentityVerificationFragment;
import com.meituan.passport.exception.PassportException;
import com.meituan.passport.pojo.User;

public class IdentityVerificationHandler extends ResumeHandler<User> {

    private String mobile;
    private String countryCode;
    private boolean identityRequired = true;

    public IdentityVerificationHandler(FragmentActivity activity) {
        super(activity);
        this.identityRequired = false;
    }

    public IdentityVerificationHandler(FragmentActivity activity, String mobile, String countryCode) {
        super(activity);
        this.mobile = mobile;
        this.countryCode = countryCode;
    }

    @Override
    public rx.Observable<User> handleException(PassportException e, FragmentActivity activity) {
        if (e.code == 1) {
            if (!identityRequired) {
                return rx.Observable.empty();
            }
            if (activity != null && !activity.isFinishing()) {
                IdentityVerificationFragment identityFragment = new IdentityVerificationFragment();
                Bundle ticketBundle = new Bundle();
                // The exception's message is what the fragment receives under the ticket key.
                ticketBundle.putString("ticket", e.getMessage());
                ticketBundle.putString("mobile", mobile);
                ticketBundle.putString("countryCode", countryCode);
                identityFragment.setArguments(ticketBundle);

                // The fragment is added without a container, and commitAllowingStateLoss lets the
                // commit go through even after the activity has saved its state.
                activity.getSupportFragmentManager().beginTransaction().add(identityFragment, "identify").commitAllowingStateLoss();
                return identityFragment.getUserObservable();
            }
        }
        return rx.Observable.error(e);
    }
}
