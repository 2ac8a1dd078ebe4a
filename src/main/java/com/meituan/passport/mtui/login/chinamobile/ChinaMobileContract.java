/*
 * Pairs the carrier login screen's view with its presenter, which is typed to View2.
 */
package com.meituan.passport.mtui.login.chinamobile;

public interface ChinaMobileContract {

    interface View2 {
        //显示运营商手机号码
        void setPhoneNumber(String phoneNumber);

        void showLoading();
    }

    interface Presenter extends com.meituan.passport.presenter.Presenter<View2> {

        void fetchMobileNumber();

        void startOperatorLogin();
    }
}
