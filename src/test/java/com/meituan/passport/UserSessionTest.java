/*
 * Checks the session that UserCenter keeps in SsoStorage. setUser saves the user, and
 * resetUserCenterKeepingStore then drops the singletons but not the store, so the next getInstance
 * starts as it would after a restart. The tests check three cases: a stored session is restored,
 * and logout clears it, emits a logout event and reaches the server; a refresh_time more than 30
 * days old makes start-up call /user/v1/refreshtoken; and a fresh session makes no such call.
 */
package com.meituan.passport;

import android.content.Context;

import com.meituan.passport.pojo.User;
import com.meituan.passport.sso.SsoStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import servers.PassportServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The session kept by UserCenter: restored on start, refreshed when 30 days old, ended by logout
 * with a report to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {
    private PassportServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new PassportServer();
        PassportConfig.setHost(server.url());
        PassportTestSupport.resetUserCenter();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the user the server would return and gives the account a matching token, so client
     * and server agree; it does not log in.
     */
    private User loggedIn(PassportServer.Account account) throws Exception {
        User user = new User();
        user.id = account.id;
        user.mobile = account.mobile;
        account.token = "token-" + account.id;
        user.token = account.token;
        return user;
    }

    @Test
    public void storedSessionIsRestoredAndLogoutEndsItOnBothSides() throws Exception {
        PassportServer.Account account = server.addAccount("13800000011", "pw");
        User user = loggedIn(account);
        UserCenter.getInstance(context).setUser(user, 200);
        // Unlike resetUserCenter, this keeps the stored user, which the restore check depends on.
        PassportTestSupport.resetUserCenterKeepingStore();

        UserCenter userCenter = UserCenter.getInstance(context);
        assertTrue(userCenter.isLogin());
        assertEquals(user.token, userCenter.getUser().token);

        List<UserCenter.LoginEvent> events = new ArrayList<>();
        // The subscription comes after the restore, so the first event seen is the logout.
        userCenter.loginEventObservable().subscribe(events::add);
        userCenter.logout();

        assertFalse(userCenter.isLogin());
        assertNull(SsoStorage.getUser(context));
        assertEquals(UserCenter.LoginEventType.logout, events.get(0).type);
        // The logout report reaches the server asynchronously, and the server clears the account's
        // token when it arrives.
        assertTrue(PassportTestSupport.await(() -> account.token == null));
    }

    @Test
    public void tokenOlderThanThirtyDaysIsRefreshedAtStart() throws Exception {
        PassportServer.Account account = server.addAccount("13800000012", "pw");
        User user = loggedIn(account);
        SsoStorage.saveUser(context, user);
        // 31 days is 2,678,400,000 ms, past the 30-day mark of 2,592,000,000 ms; commit writes
        // synchronously, so the next getInstance reads the value.
        context.getSharedPreferences("passport_sso", Context.MODE_PRIVATE).edit()
                .putLong("refresh_time", System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000).commit();

        UserCenter userCenter = UserCenter.getInstance(context);

        // The refresh replaces the stored token with the new one the server issued.
        assertTrue(PassportTestSupport.await(() -> !user.token.equals(SsoStorage.getToken(context))));
        assertEquals(account.token, SsoStorage.getToken(context));
        assertNotEquals(user.token, account.token);
        assertTrue(server.calls().contains("/user/v1/refreshtoken"));
    }

    @Test
    public void recentTokenIsNotRefreshed() throws Exception {
        PassportServer.Account account = server.addAccount("13800000013", "pw");
        // The session has just been set, so its age is far below 30 days.
        UserCenter.getInstance(context).setUser(loggedIn(account), 200);
        PassportTestSupport.resetUserCenterKeepingStore();

        UserCenter.getInstance(context);
        // Waiting the full 20 s gives any refresh time to reach the server before its absence is
        // asserted.
        PassportTestSupport.await(() -> false);

        assertFalse(server.calls().contains("/user/v1/refreshtoken"));
    }
}
