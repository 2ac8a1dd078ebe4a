/*
 * Checks that RemoteSSOService reports the current user. With a user set in UserCenter, its binder
 * returns that user's id, token and mobile; after logout it returns null. askService creates the
 * service, binds it with the SSO action and calls it through the AIDL stub's asInterface.
 */
package com.meituan.passport;

import android.content.Intent;
import android.os.IBinder;

import com.meituan.passport.pojo.User;
import com.meituan.passport.sso.IRemoteSSOService;
import com.meituan.passport.sso.RemoteSSOService;
import com.meituan.passport.sso.SSOInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The SSO service other apps of the family bind to: it offers this app's logged-in account.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoProviderTest {

    @Before
    public void setUp() throws Exception {
        PassportTestSupport.resetUserCenter();
    }

    private SSOInfo askService() throws Exception {
        // A new service is built on each call, so no instance state carries over between the two
        // asks.
        RemoteSSOService service = Robolectric.buildService(RemoteSSOService.class).create().get();
        IBinder binder = service.onBind(new Intent("com.meituan.android.intent.action.remotessoservice"));
        return IRemoteSSOService.Stub.asInterface(binder).getSSOInfo();
    }

    @Test
    public void loggedInAccountIsOfferedAndNothingAfterLogout() throws Exception {
        User user = new User();
        user.id = 42;
        user.token = "token-42";
        user.username = "someone";
        user.mobile = "13800000031";
        UserCenter userCenter = UserCenter.getInstance(RuntimeEnvironment.getApplication());
        // The SSO service reads whatever UserCenter holds, so setting the user here is all it
        // takes to be offered.
        userCenter.setUser(user, 200);

        SSOInfo info = askService();
        assertEquals("token-42", info.token);
        assertEquals(42, info.id);
        assertEquals("13800000031", info.mobile);

        userCenter.logout();
        // Once logged out, the service answers with null rather than an empty SSOInfo.
        assertNull(askService());
    }
}
