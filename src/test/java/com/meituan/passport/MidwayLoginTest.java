/*
 * Stores the job-seeker role in preferences, builds MidwayActivity, and follows the login intent
 * it starts into a LoginActivity on the SMS-code page. After the SMS login, MidwayActivity must
 * finish and start an intent whose data is its midway URL. The app's LoginManager must then return
 * the new user. setUp clears LoginManager's static instance so that it is not tied to a UserCenter
 * from an earlier test.
 */
package com.meituan.passport;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.calmeren.mtzp.activity.MidwayActivity;
import com.calmeren.mtzp.service.passport.LoginManager;
import com.dianping.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import servers.PassportServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start chain's last step: a job seeker who is not logged in reaches MidwayActivity, which
 * opens the login screen; logging in there takes the app on to the job pages.
 */
@RunWith(RobolectricTestRunner.class)
public class MidwayLoginTest {
    private PassportServer server;
    /**
     * Used both for preferences and as the place where activities started by MidwayActivity are
     * recorded.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = new PassportServer();
        PassportConfig.setHost(server.url());
        PassportTestSupport.resetUserCenter();
        // the app's login manager listens to the UserCenter it was built with
        Field instance = LoginManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Sets the static instance field to null through reflection, dropping any manager built
        // before this test's reset.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void midwayOpensTheLoginScreenAndGoesOnAfterLogin() throws Exception {
        // This role value is what sends MidwayActivity down the job-seeker path.
        PreferencesUtils.putString(app, "ROLE_CHOOSE", "ROLE_CHOOSE_KEY", "ROLE_CHOOSED_FINDJOB");
        MidwayActivity midway = Robolectric.buildActivity(MidwayActivity.class).setup().get();

        // The login intent is read from the application's shadow and resolved through the package
        // manager, to check that it targets LoginActivity.
        Intent loginIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(),
                app.getPackageManager().resolveActivity(loginIntent, 0).activityInfo.name);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(loginIntent).setClass(app, LoginActivity.class)).setup().get();
        // Idling lets the first page's fragment transaction run before the container is read.
        ShadowLooper.idleMainLooper();
        Fragment page = login.getSupportFragmentManager().findFragmentById(R.id.activity_container);
        assertTrue(page instanceof DynamicLoginFragment);

        ((EditText) page.getView().findViewById(R.id.passport_mobile_phone)).setText("13800000901");
        page.getView().findViewById(R.id.getCode).performClick();
        assertTrue(PassportTestSupport.await(() -> server.smsCode("13800000901") != null));
        ((EditText) page.getView().findViewById(R.id.dynamicCode)).setText(server.smsCode("13800000901"));
        page.getView().findViewById(R.id.login).performClick();

        // MidwayActivity finishes once the login is done, and the next started intent carries
        // midwayUrl as its data.
        assertTrue(PassportTestSupport.await(midway::isFinishing));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MidwayActivity.midwayUrl, next.getDataString());
        assertEquals("13800000901", LoginManager.getInstance().getUser().mobile);
    }
}
