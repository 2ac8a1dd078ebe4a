/*
 * Wraps a deferred presenter.showLoading call as a Runnable, so ChinaMobileLoginPresenter hands it
 * to runSafely instead of calling the view directly.
 */
package com.meituan.passport.mtui.login.chinamobile;

final class LoadingDisplayer implements Runnable {
    private final ChinaMobileLoginPresenter presenter;

    private LoadingDisplayer(ChinaMobileLoginPresenter presenter) {
        this.presenter = presenter;
    }

    public static Runnable create(ChinaMobileLoginPresenter presenter) {
        return new LoadingDisplayer(presenter);
    }


    @Override
    public void run() {
        presenter.showLoading();
    }
}
