package com.meituan.passport;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.calmeren.mtzp.init.PassportInitializer;
import com.meituan.passport.mtui.login.chinamobile.ChinaMobileFragment;
import com.meituan.passport.mtui.login.fragment.AccountLoginFragment;
import com.meituan.passport.pojo.User;
import com.meituan.passport.sso.SsoStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import servers.PassportServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen as UserCenter opens it: its first page (carrier one-tap when the SIM shows a
 * number, else the SMS-code page) and the logins of its pages, against the loopback passport
 * server and the carrier stand-in the app registers.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    private PassportServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new PassportServer();
        PassportConfig.setHost(server.url());
        PassportTestSupport.resetUserCenter();
        app = RuntimeEnvironment.getApplication();
        PassportInitializer.initPassportUi();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LoginActivity openLogin() {
        Intent intent = new Intent("com.meituan.android.intent.action.login").setClass(app, LoginActivity.class);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static Fragment page(LoginActivity login) {
        ShadowLooper.idleMainLooper();
        return login.getSupportFragmentManager().findFragmentById(R.id.activity_container);
    }

    private void simNumber(String number) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void withoutASimNumberTheSmsCodePageLogsIn() throws Exception {
        LoginActivity login = openLogin();
        Fragment page = page(login);
        assertTrue(page instanceof DynamicLoginFragment);
        assertFalse(page.getView().findViewById(R.id.getCode).isEnabled()); // no number yet
        ((EditText) page.getView().findViewById(R.id.passport_mobile_phone)).setText("13800000701");
        assertTrue(page.getView().findViewById(R.id.getCode).isEnabled());
        page.getView().findViewById(R.id.getCode).performClick();
        assertFalse(page.getView().findViewById(R.id.getCode).isEnabled()); // counting down
        assertTrue(PassportTestSupport.await(() -> server.smsCode("13800000701") != null));
        ((EditText) page.getView().findViewById(R.id.dynamicCode)).setText(server.smsCode("13800000701"));
        page.getView().findViewById(R.id.login).performClick();

        UserCenter userCenter = UserCenter.getInstance(login);
        assertTrue(PassportTestSupport.await(userCenter::isLogin));
        assertEquals(200, userCenter.getLoginState());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void simNumberLogsInWithOneTap() throws Exception {
        simNumber("13800000702");
        LoginActivity login = openLogin();
        Fragment page = page(login);
        assertTrue(page instanceof ChinaMobileFragment);
        assertEquals("138****0702", ((TextView) page.getView().findViewById(R.id.phone_number)).getText().toString());

        page.getView().findViewById(R.id.login).performClick();
        UserCenter userCenter = UserCenter.getInstance(login);
        assertTrue(PassportTestSupport.await(userCenter::isLogin));
        assertEquals("13800000702", userCenter.getUser().mobile);
        assertEquals(500, userCenter.getLoginState());
        assertTrue(login.isFinishing());
    }

    @Test
    public void otherNumberOpensThePasswordPageOfThePasswordUser() throws Exception {
        simNumber("13800000703");
        server.addAccount("13800000704", "pw");
        User last = new User();
        last.mobile = "13800000704";
        SsoStorage.saveLastLogin(app, last, 100);
        LoginActivity login = openLogin();
        page(login).getView().findViewById(R.id.change_number).performClick();

        Fragment page = page(login);
        assertTrue(page instanceof AccountLoginFragment);
        assertEquals("13800000704", ((EditText) page.getView().findViewById(R.id.passport_account_name)).getText().toString());
        ((EditText) page.getView().findViewById(R.id.passport_account_password)).setText("pw");
        page.getView().findViewById(R.id.passport_account_login).performClick();
        UserCenter userCenter = UserCenter.getInstance(login);
        assertTrue(PassportTestSupport.await(userCenter::isLogin));
        assertEquals(100, userCenter.getLoginState());
        assertTrue(login.isFinishing());
    }

    @Test
    public void helpAndTermsOpenInThePassportWebPage() throws Exception {
        simNumber("13800000705");
        LoginActivity login = openLogin();
        login.findViewById(R.id.passport_login_help).performClick();
        Intent help = shadowOf(login).getNextStartedActivity();
        assertEquals("https://i.passport-host.example/help", help.getStringExtra("url"));
        assertFalse(Robolectric.buildActivity(PassportWebViewActivity.class, help).setup().get().isFinishing());

        // the terms link of the one-tap page (LinkTouchMethod keeps it inside the app)
        TextView terms = (TextView) page(login).getView().findViewById(R.id.passport_index_term_agree);
        Spannable text = (Spannable) terms.getText();
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse(text.getSpans(0, text.length(), URLSpan.class)[0].getURL()))
                .setPackage(app.getPackageName());
        assertEquals(PassportWebViewActivity.class.getName(), app.getPackageManager().resolveActivity(page, 0).activityInfo.name);
        assertEquals("https://i.passport-host.example/terms", page.getData().getQueryParameter("url"));
        assertFalse(Robolectric.buildActivity(PassportWebViewActivity.class, page).setup().get().isFinishing());
    }
}
