/*
 * Holds the in-memory signed-in user for the passport module and keeps its token fresh. One shared
 * instance is built on first access, and static context and UserCenter fields are filled lazily.
 * loadCurrentUser reads the stored user and, if the last refresh is at least thirty days old,
 * posts a refresh task to the main thread. refreshAccount sends refresh parameters from a plugin
 * through the account API and splits the materialized results into login-state, token-update and
 * logout chains. Token changes are persisted to SsoStorage and ParamUtils and announced on both
 * UserCenter's event subject and the local change subject.
 */
package com.meituan.passport;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dianping.titans.utils.StorageUtil;
import com.google.gson.Gson;
import com.meituan.android.singleton.ContextHolder;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.AccountApiFactory;
import com.meituan.passport.exception.monitor.ExceptionMonitor;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.pojo.User;
import com.meituan.passport.sso.SsoStorage;
import com.meituan.passport.utils.ParamUtils;
import com.meituan.passport.utils.RxUtils;
import com.sankuai.android.jarvis.JarvisExecutors;

import rx.Notification;
import rx.Observable;

public final class AccountManager {

    private static AccountManager instance;

    private AccountApi accountApi;
    /**
     * Volatile because it is assigned on the calling thread and read again by the refresh chain's
     * callbacks.
     */
    private volatile User currentUser;

    private static Context appContext;
    private static UserCenter userCenter;

    /**
     * Emits null only as a signal that user data changed; subscribers must not read the value.
     */
    private rx.subjects.PublishSubject<Object> userChangeSubject = rx.subjects.PublishSubject.create();

    private AccountManager() {
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        // Runs on every call, not just the first, so a context that was missing earlier is retried
        // later.
        initContext();
        return instance;
    }

    private static void initContext() {
        if (appContext == null) {
            appContext = ContextHolder.getContext();
        }
        if (userCenter == null) {
            userCenter = UserCenter.getInstance(appContext);
        }
    }

    void logout(String token) {
        recordLogout();
        ParamUtils.onLogout(token);
    }

    void loadCurrentUser() {
        JarvisExecutors.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ExceptionMonitor.init(appContext);
                ServiceManager.getInstance().init(appContext);
            }
        });
        currentUser = userCenter.getUser();
        if (currentUser != null) {
            // Saves the user only when logged in, when this mobile is not already saved, and while
            // fewer than three saves exist.
            if (userCenter.isLogin() && !ParamUtils.containsMobile(appContext, currentUser.mobile) && ParamUtils.getSaveCount(appContext) < 3) {
                ParamUtils.saveUser(appContext, currentUser, 1);
            }
            // 30L * 24 * 60 * 60 * 1000 is 2,592,000,000 ms, so a user last refreshed 31 days ago
            // triggers a refresh, while one refreshed 29 days ago does not.
            if (System.currentTimeMillis() - SsoStorage.getRefreshTime(appContext) >= 30L * 24 * 60 * 60 * 1000) {
                Handler handler =
                        new Handler(Looper.getMainLooper());
                handler.post(AccountRefreshTask.create(this));
            }
        }
    }

    void restoreUser() {
        String userJson = StorageUtil.getSharedValue(appContext, "Channel.Account.SetUserInfo");
        if (!TextUtils.isEmpty(userJson)) {
            try {
                Gson gson = new Gson();
                currentUser = gson.fromJson(userJson, User.class);
            } catch (Exception e) {
                // A parse failure leaves the user null, so the block below does not write anything
                // to UserCenter or ParamUtils.
                currentUser = null;
            }
            if (currentUser != null) {
                userCenter.setUser(currentUser, 200);
                ParamUtils.saveUser(appContext, currentUser, 2);
            }
        }
    }

    final void refreshAccount() {
        if (accountApi == null) {
            try {
                accountApi = AccountApiFactory.getInstance().create();
            } catch (Exception e) {
                // If the API cannot be built, the method returns before the refresh time is
                // recorded.
                return;
            }
        }
        // Recorded before the plugin check, so a missing plugin still restarts the thirty-day
        // window.
        SsoStorage.recordRefresh(appContext);
        try {
            PassportPlugins.getInstance().getRefreshTokenPlugin();
        } catch (Exception e) {
            return;
        }
        Observable refreshResults = PassportPlugins.getInstance().getRefreshTokenPlugin().getRefreshParams()
                .flatMap(RefreshTokenFunc.create(this)).materialize().publish().autoConnect(3);
        // refreshResults feeds three chains, and the request starts once all three subscribe. One
        // goes to LoginStateAction. The token chain goes through NonEmptyFunc to TokenUpdateAction,
        // and through EmptyStringFilter to LogoutAction.
        refreshResults.filter(ResultFunc.getInstance()).subscribe(RxUtils.createSubscriber(LoginStateAction.create(this)));
        // Keeps successful results, extracts the token string, and drops it if no user is held.
        Observable tokens = refreshResults.filter(LoginSuccessFunc.getInstance())
                .map(ResultDataFunc.getInstance()).map(TokenExtractFunc.getInstance()).filter(LoggedInFunc.create(this));
        tokens.filter(NonEmptyFunc.getInstance()).subscribe(RxUtils.createSubscriber(TokenUpdateAction.create(this)));
        tokens.filter(EmptyStringFilter.getInstance()).subscribe(RxUtils.createSubscriber(LogoutAction.create(this)));
    }

    Observable refreshToken(String token) {
        // Needs a non-null accountApi and currentUser, so it is only valid inside the chain
        // started by refreshAccount.
        return accountApi.refeshToken(currentUser.token, token);
    }

    void onLoginResult(Notification loginResult) {
        userChangeSubject.onNext(null);
    }

    /**
     * The token argument is ignored; only the presence of a user decides.
     */
    Boolean hasUser(String token) {
        return currentUser != null;
    }

    void onTokenRefreshed(String token) {
        saveTokenIfNeeded();
    }

    /**
     * Does nothing without a user; otherwise it persists the new token before notifying either
     * subject.
     */
    final void updateToken(String token) {
        if (currentUser != null) {
            currentUser.token = token;
            SsoStorage.saveUser(appContext, currentUser);
            UserCenter.UserEvent change = new UserCenter.UserEvent(UserCenter.UserEventType.update, currentUser);
            userCenter.userEventSubject.onNext(change);
            userChangeSubject.onNext(null);
            ParamUtils.saveUser(appContext, currentUser, 1);
        }
    }

    private void saveTokenIfNeeded() {
        // Seeds SsoStorage with the current token only when neither a refresh time nor a stored
        // token exists yet.
        if (SsoStorage.getRefreshTime(appContext) == 0L && SsoStorage.getToken(appContext) == null) {
            SsoStorage.saveToken(appContext, currentUser.token, currentUser.id);
        }
        userChangeSubject.onNext(null);
    }

    private void recordLogout() {
        ExceptionMonitor.getInstance().report("logout", userCenter.getLoginState() + "");
    }
}
