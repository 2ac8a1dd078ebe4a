/*
 * Drives the account-login service directly against a loopback passport server that is started
 * fresh for each test, and checks three outcomes. A right password makes the user current and
 * finishes the activity, a wrong one leaves an error fragment, and a locked account shows the lock
 * dialog. Each test seeds an account on the server and then calls login, which fills LoginParams
 * and submits through the service. The request completes asynchronously, so every outcome is
 * awaited rather than read right after submit.
 */
package com.meituan.passport;

import android.support.v4.app.Fragment;

import com.meituan.passport.clickaction.ParamEncoder;
import com.meituan.passport.dialogs.UserLockDialogFragment;
import com.meituan.passport.pojo.Mobile;
import com.meituan.passport.pojo.request.LoginParams;
import com.meituan.passport.service.LoginType;
import com.meituan.passport.service.ServiceRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import servers.PassportServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Account login through the login service the passport ServiceManager hands out, against the
 * loopback passport server: the user becomes current, and server errors reach the resume and
 * error handlers.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    private PassportServer server;
    private PassportActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new PassportServer();
        // The host must point at the server before the activity is built, so that its requests go
        // to the loopback server. Resetting the user center clears any login left by an earlier
        // test, because UserCenter is a shared instance reached through getInstance.
        PassportConfig.setHost(server.url());
        PassportTestSupport.resetUserCenter();
        activity = Robolectric.buildActivity(PassportActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stops this test's server; the next setUp starts a new one.
        server.stop();
    }

    private void login(String mobile, String password) {
        // The service needs its activity and request set before submit. The mobile is encoded
        // together with country code 86, and the password is encoded on its own.
        ServiceRequest<LoginParams, Object> service = ServiceManager.getInstance().getService(LoginType.TYPE_ACCOUNT_LOGIN);
        LoginParams params = new LoginParams();
        params.mobile = ParamEncoder.of(new Mobile(mobile, "86"));
        params.password = ParamEncoder.of(password);
        service.setActivity(activity);
        service.setRequest(params);
        service.submit();
    }

    @Test
    public void loginMakesTheUserCurrentAndClosesTheScreen() throws Exception {
        PassportServer.Account account = server.addAccount("13800000001", "secret");
        UserCenter userCenter = UserCenter.getInstance(activity);
        List<UserCenter.LoginEvent> events = new ArrayList<>();
        // Collecting events in a list lets the test check that the first event after the login has
        // the login type.
        userCenter.loginEventObservable().subscribe(events::add);

        login("13800000001", "secret");

        // The login ends asynchronously, so the test waits on isLogin through
        // PassportTestSupport.await before reading the user.
        assertTrue(PassportTestSupport.await(userCenter::isLogin));
        assertEquals(account.token, userCenter.getUser().token);
        assertEquals(account.id, userCenter.getUserId());
        assertEquals(UserCenter.LoginEventType.login, events.get(0).type);
        assertTrue(activity.isFinishing());
        assertEquals(100, userCenter.getLoginState());
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        server.addAccount("13800000002", "secret");
        login("13800000002", "wrong");

        // A rejected password surfaces as a fragment tagged error, and the user must stay logged
        // out.
        assertTrue(PassportTestSupport.await(() -> activity.getSupportFragmentManager().findFragmentByTag("error") != null));
        assertFalse(UserCenter.getInstance(activity).isLogin());
    }

    @Test
    public void lockedAccountOpensTheLockDialog() throws Exception {
        // The password here is right, so the lock dialog can only come from the account's locked
        // flag on the server.
        server.addAccount("13800000003", "secret").locked = true;
        login("13800000003", "secret");

        assertTrue(PassportTestSupport.await(() -> {
            Fragment lock = activity.getSupportFragmentManager().findFragmentByTag("userlock");
            return lock instanceof UserLockDialogFragment;
        }));
        assertFalse(UserCenter.getInstance(activity).isLogin());
    }
}
