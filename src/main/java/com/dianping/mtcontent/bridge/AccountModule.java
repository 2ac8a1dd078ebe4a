/*
 * Exposes the signed-in account to script code through a bridge module registered as account. Each
 * method looks up the UserCenter singleton from the application context on every call, reads the
 * current user or login state, and answers through the JsCallback it is given. No state is kept
 * between calls. getProfile and getToken copy fields of the current user into a JSON object, while
 * login opens the login screen only when no user is signed in and reports the outcome once.
 */
package com.dianping.mtcontent.bridge;

import android.support.annotation.Keep;
import android.util.Log;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.PicassoVcListener;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;

import org.json.JSONObject;

import rx.functions.Action1;
import rx.functions.Func1;

@PCSBModule(name = "account", stateless = true)
@Keep
public class AccountModule {
    private static final String TAG = "AccountModule";

    public AccountModule() {
    }

    /**
     * With no signed-in user the builder stays empty, so the callback still completes, with {}. A
     * failure while building or sending also completes with {} instead of reporting a failure.
     */
    @PCSBMethod(name = "getProfile")
    @Keep
    public void getProfile(HostContext hostContext, JSONObject jsonObject, JsCallback jsCallback) {
        User user = UserCenter.getInstance(hostContext.getContext().getApplicationContext()).getUser();

        try {
            JSONBuilder jsonBuilder = new JSONBuilder();
            if (user != null) {
                jsonBuilder.put("token", user.token);
                jsonBuilder.put("avatar", user.avatarurl);
                jsonBuilder.put("userIdentifier", user.id);
                jsonBuilder.put("nickName", user.username);
            }

            jsCallback.sendComplete(jsonBuilder.toJSONObject());
        } catch (Exception e) {
            Log.d("AccountModule", "getProfile error:" + e.toString());
            jsCallback.sendComplete(new JSONObject());
        }

    }

    @PCSBMethod(name = "login")
    @Keep
    public void login(HostContext hostContext, JSONObject jsonObject, JsCallback jsCallback) {
        UserCenter userCenter = UserCenter.getInstance(hostContext.getContext().getApplicationContext());
        if(!userCenter.isLogin()){
            // takeFirst keeps only the first login or cancel event and then ends the stream, so
            // each call completes or fails the callback exactly once; other event types get no
            // answer.
            userCenter.loginEventObservable().takeFirst(new Func1<UserCenter.LoginEvent, Boolean>() {
                @Override
                public Boolean call(UserCenter.LoginEvent loginEvent) {
                    return loginEvent.type == UserCenter.LoginEventType.login
                            || loginEvent.type == UserCenter.LoginEventType.cancel;
                }
            }).subscribe(new Action1<UserCenter.LoginEvent>() {
                public void onLoginResult(UserCenter.LoginEvent loginEvent) {
                    if (loginEvent.type == UserCenter.LoginEventType.login) {
                        jsCallback.sendComplete(new JSONObject());
                    } else if (loginEvent.type == UserCenter.LoginEventType.cancel) {
                        jsCallback.sendFail(new JSONObject());
                    }

                }

                @Override
                public void call(UserCenter.LoginEvent loginEvent) {
                    this.onLoginResult(loginEvent);
                }
            });
            // Started after subscribing, so that an event sent while the login screen runs already
            // has a listener.
            userCenter.startLoginActivity(hostContext.getContext());
        } else {
            // Already signed in: completes at once with {} and opens no screen.
            jsCallback.sendComplete(new JSONObject());
        }
    }

    @PCSBMethod(name = "getToken")
    @Keep
    public void getToken(HostContext hostContext, JSONObject arguments, JsCallback callback) {
        // If any check fails, or the build throws, the callback is never invoked; unlike
        // getProfile there is no empty fallback reply.
        if (hostContext instanceof PicassoVcListener &&  hostContext.getContext() != null && arguments != null) {
            User user = UserCenter.getInstance(hostContext.getContext().getApplicationContext()).getUser();
            try {
                JSONBuilder jsonBuilder = new JSONBuilder();
                if (user != null) {
                    jsonBuilder.put("token", user.token);
                }
                callback.sendComplete(jsonBuilder.toJSONObject());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
