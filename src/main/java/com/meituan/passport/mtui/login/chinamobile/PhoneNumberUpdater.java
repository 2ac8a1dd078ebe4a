/*
 * Carries one phone number to ChinaMobileLoginPresenter.updatePhoneNumber as a Runnable. The
 * number is fixed at creation, so a later run shows the value that fetchMobileNumber read when it
 * queued the update.
 */
package com.meituan.passport.mtui.login.chinamobile;

final class PhoneNumberUpdater implements Runnable {
    private final ChinaMobileLoginPresenter presenter;
    private final String phoneNumber;

    private PhoneNumberUpdater(ChinaMobileLoginPresenter presenter, String phoneNumber) {
        this.presenter = presenter;
        this.phoneNumber = phoneNumber;
    }

    public static Runnable create(ChinaMobileLoginPresenter presenter, String phoneNumber) {
        return new PhoneNumberUpdater(presenter, phoneNumber);
    }


    @Override
    public void run() {
        presenter.updatePhoneNumber(phoneNumber);
    }
}
