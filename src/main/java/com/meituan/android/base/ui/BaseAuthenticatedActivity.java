/*
 * Base activity that forwards login events from UserCenter to hooks that subclasses can override.
 * onCreate subscribes to the login event stream and calls onLogin for login events and
 * onLoginCanceled for cancel events, ignoring any other type. onDestroy unsubscribes. requestLogin
 * opens a sign-in screen through a view intent, and the default cancel hook finishes the activity.
 */
package com.meituan.android.base.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.meituan.passport.UserCenter;
import com.sankuai.android.spawn.base.BaseActivity;

import rx.Subscription;
import rx.functions.Action1;

public class BaseAuthenticatedActivity extends BaseActivity {
    protected UserCenter userCenter;
    private Subscription loginSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userCenter = UserCenter.getInstance(getApplicationContext());
        loginSubscription = userCenter.loginEventObservable().subscribe(new Action1<UserCenter.LoginEvent>() {
            @Override
            public void call(UserCenter.LoginEvent loginEvent) {
                if (loginEvent.type == UserCenter.LoginEventType.login) {
                    onLogin();
                } else if (loginEvent.type == UserCenter.LoginEventType.cancel) {
                    onLoginCanceled();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing here stops the stream from calling hooks on a destroyed activity; the
        // subscription is created in onCreate, which runs before this.
        loginSubscription.unsubscribe();
        super.onDestroy();
    }

    protected boolean logined() {
        return userCenter.isLogin();
    }

    /**
     * Builds a custom-scheme URI with the signin path and sends it as a VIEW intent in the DEFAULT
     * category; startActivity throws ActivityNotFoundException if no activity resolves it.
     */
    protected void requestLogin() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("exampleapp");
        builder.authority("www.shop.example");
        builder.appendEncodedPath("signin");
        Intent intent = new Intent();
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setAction("android.intent.action.VIEW");
        intent.setData(builder.build());
        startActivity(intent);
    }

    /**
     * 子类覆写该方法实现登录回调。
     */
    protected void onLogin() {

    }

    /**
     * 子类覆写该方法取消登录回调，默认实现 finish 掉自己。
     */
    protected void onLoginCanceled() {
        finish();
    }
}
