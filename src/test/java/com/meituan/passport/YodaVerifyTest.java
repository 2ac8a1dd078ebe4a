/*
 * Checks a password login that the server answers with a demand for security verification. Setup
 * points both passport and the verification client at one PassportServer, marks the account
 * needsVerify, submits the login and waits for the verification AlertDialog. answer types a code
 * into the dialog's text field and confirms it. The right code, the one the server last issued,
 * must lead to a login, and a wrong one must not.
 */
package com.meituan.passport;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.meituan.android.yoda.YodaVerification;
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
import org.robolectric.shadows.ShadowDialog;

import servers.PassportServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A login the server lets through only after a security verification (code 101190): the
 * verification dialog takes the code the verification service sent, and the login is sent again
 * with the verification's codes.
 */
@RunWith(RobolectricTestRunner.class)
public class YodaVerifyTest {
    private PassportServer server;
    private PassportActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new PassportServer();
        PassportConfig.setHost(server.url());
        // The verification client has its own host setting, separate from PassportConfig; both
        // must point at this server.
        YodaVerification.setHost(server.url());
        PassportTestSupport.resetUserCenter();
        server.addAccount("13800000061", "pw").needsVerify = true;
        activity = Robolectric.buildActivity(PassportActivity.class).setup().get();
        ServiceRequest<LoginParams, Object> service = ServiceManager.getInstance().getService(LoginType.TYPE_ACCOUNT_LOGIN);
        LoginParams params = new LoginParams();
        params.mobile = ParamEncoder.of(new Mobile("13800000061", "86"));
        params.password = ParamEncoder.of("pw");
        service.setActivity(activity);
        service.setRequest(params);
        service.submit();
        assertTrue(PassportTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void answer(String code) {
        // Takes the newest dialog, which is the one setup waited for.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The same depth-first search as in the rebind test: the first EditText found wins, and null
     * means none exists.
     */
    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void rightCodeLetsTheLoginThrough() throws Exception {
        // lastVerifyCode reads the code the server issued for this verification.
        answer(server.lastVerifyCode());
        assertTrue(PassportTestSupport.await(UserCenter.getInstance(activity)::isLogin));
    }

    @Test
    public void wrongCodeKeepsTheUserOut() throws Exception {
        // Any string other than the issued code; the login must stay refused.
        answer("000000x");
        // Runs the full 20 s, so that any login that were sent would have completed before the
        // check.
        PassportTestSupport.await(() -> false);
        assertFalse(UserCenter.getInstance(activity).isLogin());
    }
}
