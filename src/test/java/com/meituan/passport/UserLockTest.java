package com.meituan.passport;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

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

import servers.PassportServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A locked account (code 401): the lock dialog offers a password reset, and once the new password
 * is set (password and confirmation alike) the login goes on with the unlocked account; cancelling leaves the user logged out.
 */
@RunWith(RobolectricTestRunner.class)
public class UserLockTest {
    private PassportServer server;
    private PassportActivity activity;
    private PassportServer.Account account;

    @Before
    public void setUp() throws Exception {
        server = new PassportServer();
        PassportConfig.setHost(server.url());
        PassportTestSupport.resetUserCenter();
        account = server.addAccount("13800000051", "old");
        account.locked = true;
        activity = Robolectric.buildActivity(PassportActivity.class).setup().get();
        ServiceRequest<LoginParams, Object> service = ServiceManager.getInstance().getService(LoginType.TYPE_ACCOUNT_LOGIN);
        LoginParams params = new LoginParams();
        params.mobile = ParamEncoder.of(new Mobile("13800000051", "86"));
        params.password = ParamEncoder.of("old");
        service.setActivity(activity);
        service.setRequest(params);
        service.submit();
        assertTrue(PassportTestSupport.await(() -> lockDialog() != null && lockDialog().getDialog() != null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private UserLockDialogFragment lockDialog() {
        return (UserLockDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("userlock");
    }

    @Test
    public void resettingThePasswordUnlocksAndLogsIn() throws Exception {
        ((AlertDialog) lockDialog().getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(PassportTestSupport.await(() -> activity.getSupportFragmentManager().findFragmentByTag("resetpassword") != null
                && activity.getSupportFragmentManager().findFragmentByTag("resetpassword").getView() != null));
        ResetPasswordFragment reset = (ResetPasswordFragment) activity.getSupportFragmentManager().findFragmentByTag("resetpassword");
        ((EditText) reset.getView().findViewById(R.id.password)).setText("new-pw-1");
        ((EditText) reset.getView().findViewById(R.id.confirm_password)).setText("new-pw-2");
        reset.getView().findViewById(R.id.submit).performClick();
        assertTrue(PassportTestSupport.await(() -> server.calls().contains("/user/v1/resetpassword")
                && ((EditText) reset.getView().findViewById(R.id.password)).getText().length() == 0));
        assertEquals("old", account.password);
        assertTrue(account.locked);

        ((EditText) reset.getView().findViewById(R.id.password)).setText("new-secret");
        ((EditText) reset.getView().findViewById(R.id.confirm_password)).setText("new-secret");
        reset.getView().findViewById(R.id.submit).performClick();

        UserCenter userCenter = UserCenter.getInstance(activity);
        assertTrue(PassportTestSupport.await(userCenter::isLogin));
        assertEquals(account.id, userCenter.getUserId());
        assertEquals("new-secret", account.password);
        assertFalse(account.locked);
    }

    @Test
    public void cancellingTheLockDialogEndsTheLoginQuietly() throws Exception {
        ((AlertDialog) lockDialog().getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        PassportTestSupport.await(() -> false);

        assertFalse(UserCenter.getInstance(activity).isLogin());
        assertTrue(account.locked);
        assertFalse(activity.isFinishing());
    }
}
