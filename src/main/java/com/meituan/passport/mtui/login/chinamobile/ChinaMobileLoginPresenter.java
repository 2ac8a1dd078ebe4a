/*
 * Presenter for the carrier login screen: it reads the stored operator number from LoginRecord,
 * runs the operator plugin's login, and then exchanges the returned token for a passport user.
 * View updates go through small Runnables, PhoneNumberUpdater and LoadingDisplayer, which are
 * handed to runSafely and call back into the package-private updatePhoneNumber and showLoading.
 * The Fragment is kept apart from View2 so that plugin callbacks can reach its fragment manager
 * and activity.
 */
package com.meituan.passport.mtui.login.chinamobile;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.meituan.android.singleton.ContextHolder;
import com.meituan.passport.ServiceManager;
import com.meituan.passport.clickaction.ParamEncoder;
import com.meituan.passport.dialogs.ProgressDialogFragment;
import com.meituan.passport.mtui.login.LoginRecord;
import com.meituan.passport.plugins.OperatorLoginPlugin;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.ActionRequest;
import com.meituan.passport.service.LoginType;
import com.meituan.passport.service.ServiceRequest;
import com.meituan.passport.utils.LoginHelper;
import com.meituan.passport.presenter.BasePresenter;

import java.lang.ref.WeakReference;

public class ChinaMobileLoginPresenter extends BasePresenter<ChinaMobileContract.View2>
        implements ChinaMobileContract.Presenter {

    private String carrierName;
    private Context context;
    private String mobileNumber;
    /**
     * Cleared by detachView; startOperatorLogin captures it in a weak reference at call time.
     */
    private Fragment fragment;

    public ChinaMobileLoginPresenter(Fragment view, ChinaMobileContract.View2 view2) {
        super(view2);
        this.fragment = view;
        // Application context from ContextHolder rather than the fragment's, used for LoginRecord.
        context = ContextHolder.getContext();
        if (PassportPlugins.getInstance().getOperatorLoginPlugin() != null) {
            carrierName = PassportPlugins.getInstance().getOperatorLoginPlugin().getOperatorConfig().getCarrierName();
        }
    }

    @Override
    public void fetchMobileNumber() {
        // Kept in mobileNumber; the view receives it only if one is attached.
        mobileNumber = LoginRecord.getInstance(context).getOperatorMobile();
        deliverMobileNumber(mobileNumber);
    }

    private void deliverMobileNumber(String mobileNumber) {
        if (getView() != null) {
            runSafely(PhoneNumberUpdater.create(this, mobileNumber));
        }
    }

    /**
     * Called by PhoneNumberUpdater; it has no null check of its own.
     */
    void updatePhoneNumber(String phoneNumber) {
        getView().setPhoneNumber(phoneNumber);
    }

    @Override
    public void startOperatorLogin() {
        OperatorLoginPlugin plugin = PassportPlugins.getInstance().getOperatorLoginPlugin();
        // Without an operator plugin the call does nothing and no loading is shown.
        if (plugin != null) {
            showLoadingAsync();
            plugin.login(new OperatorLoginPlugin.Callback() {
                long startTime = System.currentTimeMillis();
                // Weak, so a pending carrier callback does not keep the fragment reachable; a
                // cleared or detached fragment makes both callbacks return without touching the
                // UI.
                WeakReference<Fragment> fragmentRef = new WeakReference<>(fragment);

                // The carrier's token of this phone's number logs in at the passport server.
                @Override
                public void onSuccess(String token) {
                    final Fragment host = fragmentRef.get();
                    if (host == null || !host.isAdded()) {
                        return;
                    }
                    // Loading is dismissed before the server request, and the request is given the
                    // host fragment.
                    ProgressDialogFragment.dismissProgress(host.getChildFragmentManager());
                    ServiceRequest<ActionRequest<String>, User> login = ServiceManager.getInstance().getService(LoginType.TYPE_UMC_LOGIN);
                    login.setFragment(host);
                    login.setRequest(new ActionRequest<String>(ParamEncoder.of(token)));
                    // On success the user and the host activity go to LoginHelper together with
                    // the value 500.
                    login.setCallback(user -> LoginHelper.handleLoginSuccess(user, host.getActivity(), 500));
                    login.submit();
                }

                @Override
                public void onFailure(String message) {
                    Fragment host = fragmentRef.get();
                    if (host != null && host.isAdded()) {
                        ProgressDialogFragment.dismissProgress(host.getChildFragmentManager());
                        Toast.makeText(host.getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void showLoadingAsync() {
        if (getView() != null) {
            runSafely(LoadingDisplayer.create(this));
        }
    }

    /**
     * Called by LoadingDisplayer; it has no null check here.
     */
    void showLoading() {
        getView().showLoading();
    }

    //延迟注册参数
    @Keep
    private static class DelayRegisterData {
        //手机号
        public MobileInfo mobile;
        public String ticket;

        @Keep
        private static class MobileInfo {
            //用户手机号
            public String userMobile;
            public String countryCode;
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        fragment = null;
    }
}
