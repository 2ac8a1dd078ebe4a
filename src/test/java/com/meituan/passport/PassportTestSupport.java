package com.meituan.passport;

import android.os.Looper;

import com.meituan.android.singleton.ContextHolder;
import com.meituan.passport.pojo.User;
import com.meituan.passport.sso.SsoStorage;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import servers.PassportServer;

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

    /**
     * Makes the server's account the logged-in user (token included).
     */
    static User logIn(PassportServer.Account account) {
        account.token = "token-" + account.id;
        User user = new User();
        user.id = account.id;
        user.token = account.token;
        user.mobile = account.mobile;
        user.username = account.username;
        user.hasPassword = account.password == null ? 0 : 1;
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).setUser(user, 100);
        return user;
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
