package com.meituan.passport;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowActivity;

import servers.PassportServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A login the server finishes only after a phone is bound (code 101155): the resume handler opens
 * the bind-phone screen with the ticket, and binding there logs the user in.
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {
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
    public void loginNeedingAPhoneIsFinishedOnTheBindPhoneScreen() throws Exception {
        server.addAccount("13800000021", "pw").needsPhone = true;
        PassportActivity login = Robolectric.buildActivity(PassportActivity.class).setup().get();
        ServiceRequest<LoginParams, Object> service = ServiceManager.getInstance().getService(LoginType.TYPE_ACCOUNT_LOGIN);
        LoginParams params = new LoginParams();
        params.mobile = ParamEncoder.of(new Mobile("13800000021", "86"));
        params.password = ParamEncoder.of("pw");
        service.setActivity(login);
        service.setRequest(params);
        service.submit();

        ShadowActivity shadowLogin = shadowOf(login);
        assertTrue(PassportTestSupport.await(() -> shadowLogin.peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult started = shadowLogin.getNextStartedActivityForResult();
        assertEquals("com.meituan.android.intent.action.passport_bind_phone", started.intent.getAction());
        assertEquals(11, started.requestCode);
        assertFalse(UserCenter.getInstance(login).isLogin());

        Intent intent = new Intent(started.intent).setClass(login, BindPhoneActivity.class);
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        ((EditText) bind.findViewById(R.id.passport_mobile_phone)).setText("13900000021");
        bind.findViewById(R.id.passport_bind_get_code).performClick();
        assertTrue(PassportTestSupport.await(() -> server.smsCode("13900000021") != null));

        String code = server.smsCode("13900000021");
        ((EditText) bind.findViewById(R.id.passport_bind_code)).setText(code.equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.passport_bind_submit).performClick();
        assertTrue(PassportTestSupport.await(() -> bind.getSupportFragmentManager().findFragmentByTag("error") != null));
        assertFalse(bind.isFinishing());
        assertFalse(UserCenter.getInstance(bind).isLogin());

        ((EditText) bind.findViewById(R.id.passport_bind_code)).setText(code);
        bind.findViewById(R.id.passport_bind_submit).performClick();

        UserCenter userCenter = UserCenter.getInstance(bind);
        assertTrue(PassportTestSupport.await(userCenter::isLogin));
        assertEquals("13900000021", userCenter.getUser().mobile);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertNotNull(server.calls().contains("/user/v1/bindphone"));
    }
}
