/*
 * Checks login with the account of another installed app through its SSO service.
 * installSiblingApp registers a service under the SSO intent action with Robolectric's package
 * manager and binds it to a stub that returns the account's id and token. The test then shows
 * SsoLoginController from a view-less host fragment inside PassportActivity, waits for the dialog
 * tagged sso to have its view, clicks its login button and expects the UserCenter to hold the
 * account and the activity to finish.
 */
package com.meituan.passport;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;

import com.meituan.passport.service.SsoLoginController;
import com.meituan.passport.sso.IRemoteSSOService;
import com.meituan.passport.sso.SSODialogFragment;
import com.meituan.passport.sso.SSOInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.PassportServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in with the account of another installed app of the family: its SSO service is found
 * and asked, the server confirms the token, the account is offered in the SSO dialog, and
 * choosing it logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoLoginTest {
    private PassportServer server;

    @Before
    public void setUp() throws Exception {
        server = new PassportServer();
        PassportConfig.setHost(server.url());
        PassportTestSupport.resetUserCenter();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void installSiblingApp(final PassportServer.Account account) {
        ComponentName component = new ComponentName("com.example.sibling", "com.example.sibling.SsoService");
        // The service and an intent filter carrying the action are both registered, so a query by
        // that action can find the component.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(component);
        IntentFilter filter = new IntentFilter("com.meituan.android.intent.action.remotessoservice");
        try {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(component, filter);
        } catch (Exception e) {
            // Turns the checked exception into a test failure, so the helper needs no throws
            // clause.
            throw new AssertionError(e);
        }
        // Binding to this component hands back the given stub directly, standing in for the other
        // app's process.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(component,
                new IRemoteSSOService.Stub() {
                    @Override
                    public SSOInfo getSSOInfo() {
                        SSOInfo info = new SSOInfo();
                        // The stub reads the account when it is called, so the token the test sets
                        // before installing is the one offered.
                        info.id = account.id;
                        info.token = account.token;
                        return info;
                    }
                });
    }

    @Test
    public void siblingAccountIsOfferedAndChoosingItLogsIn() throws Exception {
        PassportServer.Account account = server.addAccount("13800000041", "pw");
        // The server keeps this token on the account, so it can confirm what the sibling offers.
        account.token = "sibling-token";
        installSiblingApp(account);
        PassportActivity activity = Robolectric.buildActivity(PassportActivity.class).setup().get();
        // The controller takes a fragment as its host; a view-less fragment committed with
        // commitNow is attached before show runs.
        Fragment host = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();

        new SsoLoginController(host, "test").show();

        assertTrue(PassportTestSupport.await(() ->
                activity.getSupportFragmentManager().findFragmentByTag("sso") instanceof SSODialogFragment
                        && ((SSODialogFragment) activity.getSupportFragmentManager().findFragmentByTag("sso")).getView() != null));
        SSODialogFragment dialog = (SSODialogFragment) activity.getSupportFragmentManager().findFragmentByTag("sso");
        // Always runs the full 20 s, letting the remaining main-thread work finish before the
        // click.
        PassportTestSupport.await(() -> false);
        dialog.getView().findViewById(R.id.passport_sso_login).performClick();

        UserCenter userCenter = UserCenter.getInstance(activity);
        assertTrue(PassportTestSupport.await(userCenter::isLogin));
        assertEquals(account.id, userCenter.getUserId());
        assertEquals(400, userCenter.getLoginState());
        // A successful SSO login closes the passport activity.
        assertTrue(activity.isFinishing());
    }
}
