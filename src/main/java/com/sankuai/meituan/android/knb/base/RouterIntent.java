/*
 * Decides which Activity class should receive an intent. handle asks RouterIntentObserverManager
 * for a class, and if it differs from the caller's own class it copies the intent, marks it with
 * "__router__", adds NEW_TASK and retargets it at that class. getRedirectIntent skips intents
 * already marked, which stops routing loops. redirectIntent starts the result only when it is a
 * new intent.
 */
package com.sankuai.meituan.android.knb.base;

import android.content.Context;
import android.content.Intent;

import com.sankuai.meituan.android.knb.KNBRouterManager;

/**
 * KNB的页面路由管理器
 */
public class RouterIntent {

    private static Intent handle(Context context, Intent intent) {
        KNBRouterManager.getInstance().checkInit(context);

        Class cls = RouterIntentObserverManager.self().publish(context, intent);
        // Skips the redirect when the chosen class is the caller's own class, so an Activity is
        // not relaunched onto itself.
        if (cls != null && cls != context.getClass()) {
            Intent redirectIntent = new Intent(intent);
            redirectIntent.putExtra("__router__", true);
            // NEW_TASK lets the intent start from a non-Activity context such as the application
            // context that PageNavigator passes.
            redirectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Keeps the package of an explicit component and swaps only its class; otherwise the
            // caller's package is used.
            if (redirectIntent.getComponent() != null) {
                String packageName = redirectIntent.getComponent().getPackageName();
                redirectIntent.setComponent(null);
                redirectIntent.setClassName(packageName, cls.getName());
            } else {
                redirectIntent.setClassName(context.getPackageName(), cls.getName());
            }

            intent = redirectIntent;
        }

        return intent;
    }

    public static Intent getRedirectIntent(Context context, Intent intent) {
        // Marked intents come back unchanged, so a routed target's own launch intent is not routed
        // a second time.
        if (intent == null || intent.getBooleanExtra("__router__", false)) {
            return intent;
        }
        return handle(context, intent);
    }

    public static final boolean redirectIntent(Context context, Intent originIntent) {
        Intent redirectIntent = getRedirectIntent(context, originIntent);
        // Identity check: handle returns the very same object when it does not redirect.
        if (originIntent != redirectIntent) {
            context.startActivity(redirectIntent);
            return true;
        }

        return false;
    }
}
