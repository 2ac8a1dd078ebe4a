/*
 * Fills ServiceRegistry with one factory per LoginType on the first init and serves typed requests
 * from it. getService first calls init(null), so the table exists even if the app never called
 * init. Most account actions share AccountRequestService, each built with a lambda that turns the
 * account token and the request into an API call through AccountApiProvider. The choice of mobile
 * formatter depends only on the country code.
 */
package com.meituan.passport;

import android.content.Context;

import com.meituan.android.singleton.ContextHolder;

import com.meituan.passport.country.phonecontroler.ChinaPhoneController;
import com.meituan.passport.country.phonecontroler.GroupedPhoneController;
import com.meituan.passport.country.phonecontroler.PhoneFormatter;
import com.meituan.passport.pojo.OAuthResult;
import com.meituan.passport.pojo.request.ActionRequest;
import com.meituan.passport.pojo.request.MobileRequest;
import com.meituan.passport.pojo.request.PasswordRequest;
import com.meituan.passport.pojo.request.ResetPasswordRequest;
import com.meituan.passport.service.AccountRequestService;
import com.meituan.passport.service.BindPhoneService;
import com.meituan.passport.service.ConnectService;
import com.meituan.passport.service.DynamicLoginService;
import com.meituan.passport.service.LoginService;
import com.meituan.passport.service.LoginType;
import com.meituan.passport.service.LogoutService;
import com.meituan.passport.service.PeaseService;
import com.meituan.passport.service.PresenterProvider;
import com.meituan.passport.service.RiskService;
import com.meituan.passport.service.ServiceRequest;
import com.meituan.passport.service.ShareLoginService;
import com.meituan.passport.service.SmsCodeService;
import com.meituan.passport.utils.AccountApiProvider;
import com.meituan.passport.utils.RxUtils;

/**
 * Hands each passport request type its service (a new one per call) and each country its phone
 * formatter.
 */
public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();
    private boolean initialized;

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized, so two first calls on different threads cannot both register; getService takes
     * this lock on every call.
     */
    public synchronized void init(Context context) {
        // This runs before the initialized check, so a later init with a real context still fills
        // an empty ContextHolder with the application context. init(null) from getService skips
        // this step.
        if (context != null && ContextHolder.getContext() == null) {
            ContextHolder.setContext(context.getApplicationContext());
        }
        if (initialized) {
            return;
        }
        initialized = true;
        ServiceRegistry registry = ServiceRegistry.getInstance();
        registry.register(LoginType.TYPE_ACCOUNT_LOGIN, LoginService::new);
        registry.register(LoginType.TYPE_DYNAMIC_LOGIN, DynamicLoginService::new);
        registry.register(LoginType.TYPE_SSO_LOGIN, ShareLoginService::new);
        registry.register(LoginType.TYPE_REQUESTCODE, PeaseService::new);
        // Both SMS types use SmsCodeService and differ only by the constructor flag: false for
        // login codes, true for the bind-phone code.
        registry.register(LoginType.TYPE_SEND_SMS_CODE, () -> new SmsCodeService(false));
        registry.register(LoginType.TYPE_OAUTH_LOGIN, ConnectService::new);
        registry.register(LoginType.TYPE_BP_SEND_SMS_CODE, () -> new SmsCodeService(true));
        registry.register(LoginType.TYPE_BIND_PHONE, BindPhoneService::new);
        registry.register(LoginType.TYPE_RISK_PARAM, RiskService::new);
        registry.register(LoginType.TYPE_REPORT_LOGOUT_INFO, LogoutService::new);
        // Each AccountRequestService gets the account token and the typed request; its lambda
        // takes what the API call needs from them, such as request.getValue() or
        // request.getParams().
        registry.register(LoginType.TYPE_MODIFY_USER_NAME, () -> new AccountRequestService<ActionRequest<String>, Object>(
                (token, request) -> AccountApiProvider.getApi().modifyUserName(token, request.getValue())));
        registry.register(LoginType.TYPE_MODIFY_PASSWORD, () -> new AccountRequestService<PasswordRequest, Object>(
                (token, request) -> AccountApiProvider.getApi().modifyPassword(token, request.getParams())));
        registry.register(LoginType.TYPE_BIND_OAUTH, () -> new AccountRequestService<ActionRequest<OAuthResult>, Object>(
                (token, request) -> AccountApiProvider.getApi().bindOauth(token, request.getValue().type,
                        request.getValue().token, request.getValue().openid)));
        registry.register(LoginType.TYPE_UNBIND_OAUTH, () -> new AccountRequestService<ActionRequest<String>, Object>(
                (token, request) -> AccountApiProvider.getApi().unbindOauth(token, request.getValue())));
        // This call uses only the token; the ResetPasswordRequest is not read.
        registry.register(LoginType.TYPE_RP_RISK_CHECK, () -> new AccountRequestService<ResetPasswordRequest, Object>(
                (token, request) -> AccountApiProvider.getApi().rebindRiskCheck(token)));
        // This login ignores the token and builds its call through RxUtils.createObservable, which
        // supplies the uuid and fingerprint passed to umcLogin along with the request value.
        registry.register(LoginType.TYPE_UMC_LOGIN, () -> new AccountRequestService<ActionRequest<String>, Object>(
                (token, request) -> RxUtils.createObservable((uuid, fingerprint) ->
                        AccountApiProvider.getApi().umcLogin(request.getValue(), uuid, fingerprint))));
        registry.register(LoginType.TYPE_RP_CHECK_NEW_MOBILE, () -> new AccountRequestService<MobileRequest, Object>(
                (token, request) -> AccountApiProvider.getApi().checkNewMobile(token, request.getParams())));
    }

    @SuppressWarnings("unchecked")
    public <T extends ServiceRequest> T getService(LoginType type) {
        init(null);
        return (T) ServiceRegistry.getInstance().getService(type);
    }

    public PhoneFormatter getMobileFormatter(int countryCode) {
        // Only country code 86 gets ChinaPhoneController. Every other value, including 0 or an
        // unknown code, gets GroupedPhoneController, and a new formatter is made on each call.
        return countryCode == 86 ? new ChinaPhoneController() : new GroupedPhoneController();
    }
}
