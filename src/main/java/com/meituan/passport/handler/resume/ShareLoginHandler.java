/*
 * Recovers from a PassportException whose code is in a fixed set of five by asking the user to
 * unlock the account and then resuming a share login. The username comes from the constructor or,
 * when present, from the JSON in the exception's data, and is kept on the instance for later
 * calls. Any other code, an empty username or a null or finishing activity passes the original
 * exception on.
 */
package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.passport.UserLockManager;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.AccountApiFactory;
import com.meituan.passport.exception.PassportException;
import com.meituan.passport.pojo.User;

import java.util.Arrays;

public class ShareLoginHandler extends ResumeHandler<User> {
    private String username;

    public ShareLoginHandler(FragmentActivity activity, String username) {
        super(activity);
        this.username = username;
    }

    @Override
    public rx.Observable<User> handleException(PassportException e,
            final FragmentActivity activity) {
        if (Arrays.asList(
                401,
                404,
                403,
                402,
                405).contains(e.code)) {
            /**
             * 发送监控
             */
            com.meituan.passport.exception.monitor.ExceptionMonitor.getInstance().report(e);
            //说明username是存在服务端返回信息里面的
            if (!TextUtils.isEmpty(e.data)) {
                JsonParser jsonParser = new JsonParser();
                JsonObject resultJsonObject = jsonParser.parse(e.data).getAsJsonObject();
                if (resultJsonObject.has("username")) {
                    String tempUsername = resultJsonObject.get("username").getAsString();
                    if (!TextUtils.isEmpty(tempUsername)) {
                        username = tempUsername;
                    }
                }
            }

            if (!TextUtils.isEmpty(username) && activity != null && !activity.isFinishing()) {
                final AccountApi api = AccountApiFactory.getInstance().create();
                // Errors from the unlock step become an empty stream, so the result then completes
                // with no user; each String it emits is fed to ShareLoginFirstStep with a fresh
                // AccountApi.
                return UserLockManager.getInstance().showUserLock(e.code, e.getMessage(), username, activity)
                        .onErrorResumeNext(rx.Observable.<String>empty())
                        .flatMap(ShareLoginFirstStep.create(api));
            }
        }

        return rx.Observable.error(e);
    }
}
