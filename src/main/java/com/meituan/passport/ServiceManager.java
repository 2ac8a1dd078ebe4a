package com.meituan.passport;

import android.content.Context;

import com.meituan.android.singleton.ContextHolder;

import com.meituan.passport.country.phonecontroler.ChinaPhoneController;
import com.meituan.passport.country.phonecontroler.GroupedPhoneController;
import com.meituan.passport.country.phonecontroler.PhoneFormatter;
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

    public synchronized void init(Context context) {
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
        registry.register(LoginType.TYPE_SEND_SMS_CODE, () -> new SmsCodeService(false));
        registry.register(LoginType.TYPE_OAUTH_LOGIN, ConnectService::new);
        registry.register(LoginType.TYPE_BP_SEND_SMS_CODE, () -> new SmsCodeService(true));
        registry.register(LoginType.TYPE_BIND_PHONE, BindPhoneService::new);
        registry.register(LoginType.TYPE_RISK_PARAM, RiskService::new);
        registry.register(LoginType.TYPE_REPORT_LOGOUT_INFO, LogoutService::new);
    }

    @SuppressWarnings("unchecked")
    public <T extends ServiceRequest> T getService(LoginType type) {
        init(null);
        return (T) ServiceRegistry.getInstance().getService(type);
    }

    public PhoneFormatter getMobileFormatter(int countryCode) {
        return countryCode == 86 ? new ChinaPhoneController() : new GroupedPhoneController();
    }
}
