package com.meituan.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meituan.android.singleton.ContextHolder;
import com.meituan.passport.clickaction.ParamEncoder;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.LogoutParams;
import com.meituan.passport.service.LoginType;
import com.meituan.passport.service.ServiceRequest;
import com.meituan.passport.sso.SsoStorage;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The account of this app: who is logged in, with which token, and the stream of login events
 * (login, logout, cancel, update) that screens and the shell listen to.
 */
public class UserCenter {
    private static volatile UserCenter instance;

    private final Context context;
    private volatile User user;
    private int loginState;
    private final PublishSubject<LoginEvent> loginEventSubject = PublishSubject.create();
    public final PublishSubject<UserEvent> userEventSubject = PublishSubject.create();

    public enum LoginEventType {
        login, logout, cancel, update
    }

    public enum UserEventType {
        login, logout, update
    }

    public static class LoginEvent {
        public final LoginEventType type;
        public final User user;

        public LoginEvent(LoginEventType type, User user) {
            this.type = type;
            this.user = user;
        }
    }

    public static class UserEvent {
        public final UserEventType type;
        public final User user;

        public UserEvent(UserEventType type, User user) {
            this.type = type;
            this.user = user;
        }
    }

    private UserCenter(Context context) {
        this.context = context;
        this.user = SsoStorage.getUser(context);
    }

    public static UserCenter getInstance(Context context) {
        if (instance == null) {
            synchronized (UserCenter.class) {
                if (instance == null) {
                    Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                    if (ContextHolder.getContext() == null) {
                        ContextHolder.setContext(appContext);
                    }
                    instance = new UserCenter(appContext);
                    AccountManager.getInstance().loadCurrentUser();
                    if (!instance.isLogin()) {
                        AccountManager.getInstance().restoreUser();
                    }
                }
            }
        }
        return instance;
    }

    public boolean isLogin() {
        return user != null && !TextUtils.isEmpty(user.token);
    }

    public boolean isLoggedIn() {
        return isLogin();
    }

    public User getUser() {
        return user;
    }

    public long getUserId() {
        return isLogin() ? user.id : -1;
    }

    /**
     * The way the current session was opened (100 account, 200 SMS code, 300 third party, 400
     * shared login, 500 carrier one-tap), 0 when nobody is logged in.
     */
    public int getLoginState() {
        return isLogin() ? loginState : 0;
    }

    public Observable<LoginEvent> loginEventObservable() {
        return loginEventSubject.asObservable();
    }

    /**
     * Stores a freshly logged-in user and tells the listeners.
     */
    public void setUser(User user, int loginType) {
        this.user = user;
        this.loginState = loginType;
        SsoStorage.saveUser(context, user);
        SsoStorage.saveLastLogin(context, user, loginType);
        SsoStorage.recordRefresh(context);
        userEventSubject.onNext(new UserEvent(UserEventType.login, user));
        loginEventSubject.onNext(new LoginEvent(LoginEventType.login, user));
    }

    /**
     * Stores changed details (name, phone, token) of the logged-in user.
     */
    public void updateUser(User user) {
        this.user = user;
        SsoStorage.saveUser(context, user);
        userEventSubject.onNext(new UserEvent(UserEventType.update, user));
        loginEventSubject.onNext(new LoginEvent(LoginEventType.update, user));
    }

    public void logout() {
        User old = user;
        if (old == null) {
            return;
        }
        AccountManager.getInstance().logout(old.token);
        ServiceRequest<LogoutParams, Object> report = ServiceManager.getInstance().getService(LoginType.TYPE_REPORT_LOGOUT_INFO);
        LogoutParams params = new LogoutParams();
        params.token = ParamEncoder.of(old.token);
        report.setRequest(params);
        report.submit();
        user = null;
        loginState = 0;
        SsoStorage.clearUser(context);
        userEventSubject.onNext(new UserEvent(UserEventType.logout, old));
        loginEventSubject.onNext(new LoginEvent(LoginEventType.logout, old));
    }

    public void notifyLoginCanceled() {
        loginEventSubject.onNext(new LoginEvent(LoginEventType.cancel, null));
    }

    public void startLoginActivity(Context context) {
        Intent intent = new Intent("com.meituan.android.intent.action.login");
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
