/*
 * Acts as a pass-through Activity that forwards whatever intent launched it to the target chosen
 * by RouterIntent, then closes itself. Static helpers register a default page and observer-based
 * routes with the shared RouterIntentObserverManager. openWebPage builds an intent from an Options
 * builder, asks RouterIntent for the redirect target and launches it directly.
 */
package com.sankuai.meituan.android.knb.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * KNB中的页面路由管理器，默认行为：
 * 通过push或startActivity直接启动的页面，经过PageNavigator，继续转跳;
 * 点击url跳转的页面，经过PageNavigator，继续转跳。
 *
 * 自定义行为：
 * registerRouter。
 */
public class PageNavigator extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // just forward
        RouterIntent.redirectIntent(getApplicationContext(), getIntent());
        // Finishing straight after forwarding keeps this Activity from staying on the back stack
        // behind the page it opened.
        finish();
    }

    /**
     * 注册默认页面
     *
     * @param cls 默认页面Class
     */
    public static void registerDefault(Class<?> cls) {
        RouterIntentObserverManager.self().setDefaultClass(cls);
    }

    /**
     * 注册路由
     *
     * @param identify 路由本身标识
     * @param observer 观察者，表示需要改变的行为
     * @param cls 原先的外部页面
     * @return 是否注册成功
     */
    public static boolean registerRouter(String identify, IRouterObserver observer, Class<?> cls) {
        return RouterIntentObserverManager.self().addObserver(identify, observer, cls);
    }

    public static void openWebPage(Options options) {
        Context context = options.context;
        Uri uri = options.uri;
        Bundle extras = options.bundle;
        int requestCode = options.requestCode;

        // A null uri makes the whole call do nothing, so nothing is launched and nothing is
        // reported.
        if (uri != null) {
            final Intent intent = new Intent();
            intent.setData(uri);
            if (extras != null) {
                intent.putExtras(extras);
            }

            final Intent targetIntent = RouterIntent.getRedirectIntent(context, intent);

            // Integer.MIN_VALUE is the Options default meaning "no result wanted". A request code
            // set on a non-Activity context falls through to a plain start, and the result is
            // dropped.
            if (requestCode != Integer.MIN_VALUE && context instanceof Activity) {
                ((Activity)context).startActivityForResult(targetIntent, requestCode);
            } else {
                // Android needs FLAG_ACTIVITY_NEW_TASK when starting an Activity from a Context
                // that is not itself an Activity, such as the application context.
                if (!(context instanceof Activity)) {
                    targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(targetIntent);
            }
        }
    }

    /**
     * Building Pattern
     */
    public static class Options {

        /**
         * The sentinel default that openWebPage checks before using startActivityForResult.
         */
        int requestCode = Integer.MIN_VALUE;
        private Context context;
        private Uri uri;
        private Bundle bundle;

        /**
         * The context must not be null whenever a uri is set, because openWebPage calls
         * startActivity on it.
         */
        public Options(Context context) {
            this.context = context;
        }

        public Options uri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Options bundle(Bundle bundle) {
            this.bundle = bundle;
            return this;
        }

        public Options requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }
    }

}
