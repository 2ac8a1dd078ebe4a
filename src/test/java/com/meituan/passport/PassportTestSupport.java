package com.meituan.passport;

import android.os.Looper;

import com.meituan.android.singleton.ContextHolder;
import com.meituan.passport.sso.SsoStorage;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the passport tests: a fresh UserCenter over an empty store, and waiting for the
 * answers of the loopback passport server to reach the main thread.
 */
final class PassportTestSupport {
    private PassportTestSupport() {
    }

    static void resetUserCenter() throws Exception {
        resetUserCenterKeepingStore();
        SsoStorage.clearUser(RuntimeEnvironment.getApplication());
    }

    /**
     * Each test has its own application: the process-wide passport singletons start again on it.
     */
    static void resetUserCenterKeepingStore() throws Exception {
        for (String name : new String[]{"instance", "userCenter", "appContext"}) {
            Field field = AccountManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field instance = UserCenter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
