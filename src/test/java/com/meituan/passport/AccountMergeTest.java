/*
 * Checks a login whose server account has needVerifyUnion set to 1. The user stays logged out
 * while the merge fragment is shown. A click on its update button sends the merge request, and the
 * user is logged in and the activity finishes only after the main looper has been advanced. The
 * service is driven directly, as in the account-login tests, and the server is the only state
 * shared with setUp.
 */
package com.meituan.passport;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.meituan.passport.accountmerge.AccountMergeFragment;
import com.meituan.passport.clickaction.ParamEncoder;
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

import java.time.Duration;

import servers.PassportServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An account that must be upgraded (merged) after login: the upgrade dialog comes first, asks the
 * server to merge, and the login ends when its animations have closed it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountMergeTest {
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

    @Test
    public void upgradeDialogMergesTheAccountBeforeTheLoginEnds() throws Exception {
        server.addAccount("13800000071", "pw").needVerifyUnion = 1;
        PassportActivity activity = Robolectric.buildActivity(PassportActivity.class).setup().get();
        ServiceRequest<LoginParams, Object> service = ServiceManager.getInstance().getService(LoginType.TYPE_ACCOUNT_LOGIN);
        LoginParams params = new LoginParams();
        params.mobile = ParamEncoder.of(new Mobile("13800000071", "86"));
        params.password = ParamEncoder.of("pw");
        service.setActivity(activity);
        service.setRequest(params);
        service.submit();

        assertTrue(PassportTestSupport.await(() -> {
            Fragment merge = activity.getSupportFragmentManager().findFragmentByTag("accountmerge");
            // The check requires the fragment's view, not just the fragment, so that the button
            // lookup below cannot run on a null view.
            return merge instanceof AccountMergeFragment && merge.getView() != null;
        }));
        UserCenter userCenter = UserCenter.getInstance(activity);
        // The login must not complete before the merge, so isLogin is still false while the dialog
        // is up.
        assertFalse(userCenter.isLogin());
        Fragment merge = activity.getSupportFragmentManager().findFragmentByTag("accountmerge");

        merge.getView().findViewById(R.id.passport_am_update_button).performClick();
        // The server's record of request paths shows that the click reached the merge endpoint.
        assertTrue(PassportTestSupport.await(() -> server.calls().contains("/user/v1/unionuser")));
        // the upgrade animations run to their end, which closes the dialog
        for (int i = 0; i < 100 && !userCenter.isLogin(); i++) {
            // Advances the main looper in 100 ms steps, at most 100 times (10 seconds of virtual
            // time), so that delayed animation callbacks can run. The loop stops as soon as the
            // user is logged in.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(userCenter.isLogin());
        assertTrue(activity.isFinishing());
    }
}
