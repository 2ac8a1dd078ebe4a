/*
 * Keeps the app's view of the passport login state and passes its changes on to registered
 * listeners. The single instance is made on the first getInstance call. It reads the user that
 * UserCenter restored and subscribes to UserCenter's login events. Each event updates the cached
 * user and then goes to every non-null listener through dispatchEvent. Callers start a login
 * through login, check state through isLoggedIn or getUser, and buildUserInfo turns the current
 * session into a LoginResultJson.
 */
package com.calmeren.mtzp.service.passport;

import android.content.Context;
import android.support.annotation.NonNull;

import com.calmeren.mtzp.init.ZPApplication;
import com.calmeren.mtzp.utils.DeviceInfo;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.singleton.UserCenterHolder;
import com.meituan.android.singleton.InterceptorContextProvider;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * 登录管理类
 */
public class LoginManager {

    /**
     * Listeners are kept in registration order. A listener added twice gets each event twice, and
     * removeListener takes out only one copy.
     */
    private List<LoginListener> listeners = new ArrayList<>();
    /**
     * Cached user, null while logged out. Only the constructor, login and logout events, and
     * logout() set it.
     */
    private User user;

    private static LoginManager instance;

    private LoginManager() {
        // A session UserCenter restored at start is the user until a login replaces it.
        user = UserCenter.getInstance(ZPApplication.getContext()).getUser();
        // 订阅UserCenter的登录状态变化
        UserCenter.getInstance(ZPApplication.getContext()).loginEventObservable().subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                onStateChanged((UserCenter.LoginEvent) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            public void onStateChanged(UserCenter.LoginEvent state) {
                // A cancelled login is also recorded as a statistics view event before listeners
                // hear of it.
                if(state.type== UserCenter.LoginEventType.cancel){
                    Statistics.getChannel("mtzp").writeModelView("mtzp","b_mtzp_f6aaeuao_mv",null,"c_mtzp_kwv9f3xl");
                }
                // A login event replaces the cached user and a logout event clears it; other events leave it as it is.
                if (state.type == UserCenter.LoginEventType.login) {
                    user = state.user;
                } else if (state.type == UserCenter.LoginEventType.logout) {
                    user = null;
                }
                // Listeners run after the cached user is updated, so getUser inside onLogin
                // already returns the new user.
                dispatchEvent(state.type);
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls build one instance, and with it one event
     * subscription.
     */
    public synchronized static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void addListener(@NonNull LoginListener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NonNull LoginListener listener) {
        listeners.remove(listener);
    }

    /**
     * Opens the login screen only when no session exists. The outcome arrives later as an event
     * through the subscribed listeners, not as a return value.
     */
    public void login(Context context) {
        if (!UserCenter.getInstance(context).isLogin()) {
            UserCenter.getInstance(context).startLoginActivity(context);
        }
    }

    public boolean isLoggedIn(Context context) {
        return UserCenter.getInstance(context).isLogin();
    }

    /**
     * Clears the cached user at once rather than waiting for a logout event, so getUser returns
     * null straight after this call.
     */
    public void logout(Context context) {
        UserCenter.getInstance(context).logout();
        user = null;
    }

    private void dispatchEvent(UserCenter.LoginEventType event) {
        if (listeners != null) {
            for (LoginListener listener : listeners) {
                // Null entries are skipped, and event types outside the four handled cases reach
                // no listener.
                if (listener == null) continue;

                switch (event) {
                    case login:
                        listener.onLogin();
                        break;
                    case logout:
                        listener.onLogout();
                        break;
                    case cancel:
                        listener.onCancel();
                        break;
                    case update:
                        listener.onUpdate();
                        break;
                }
            }
        }
    }

    public User getUser() {
        return user;
    }

    /**
     * Returns 0 when no user is cached, so 0 stands for logged out.
     */
    public long getUserId() {
        return user != null ? user.id : 0;
    }

    public interface LoginListener {
        void onLogin();

        void onCancel();

        void onLogout();

        void onUpdate();
    }

    /**
     * Reads the user from UserCenterHolder rather than from the cached field. Example: with no
     * session, userId is "-1", errorMsg is set and token stays null. unionId is filled only when
     * an interceptor context exists, while type and channel are always set.
     */
    public LoginResultJson buildUserInfo() {
        UserCenter mUserCenter = UserCenterHolder.getUserCenter();
        LoginResultJson mLoginResultJson = new LoginResultJson();
        if (mUserCenter != null && mUserCenter.getUser() != null) {
            mLoginResultJson.userId = String.valueOf(mUserCenter.getUser().id);
            mLoginResultJson.token = mUserCenter.getUser().token;

        } else {
            mLoginResultJson.userId = "-1";
            mLoginResultJson.errorMsg = "user not login.";
        }

        com.meituan.android.base.common.util.net.UuidProvider contextInfo = InterceptorContextProvider.getInterceptorContext();
        if (contextInfo != null) {
            mLoginResultJson.unionId = contextInfo.getUuid();
        }
        mLoginResultJson.type = "mtzp";
        mLoginResultJson.channel = DeviceInfo.getChannel();

        return mLoginResultJson;


    }


}
