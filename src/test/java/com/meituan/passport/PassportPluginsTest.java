package com.meituan.passport;

import android.location.Location;
import android.os.Bundle;

import com.calmeren.mtzp.init.PassportInitializer;
import com.calmeren.mtzp.service.location.LocationCache;
import com.meituan.android.singleton.FingerprintHolder;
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

import java.util.Map;

import servers.PassportServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The plugins the shell hands to passport at start (PassportInitializer): the app's location and
 * the device fingerprint go with the account requests.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportPluginsTest {
    private PassportServer server;

    @Before
    public void setUp() throws Exception {
        server = new PassportServer();
        PassportConfig.setHost(server.url());
        PassportTestSupport.resetUserCenter();
        PassportInitializer.initPassportUi();
    }

    @After
    public void tearDown() {
        server.stop();
        LocationCache.getInstance().setLocation(null);
    }

    @Test
    public void loginRequestCarriesTheAppsLocationAndFingerprint() throws Exception {
        Location fix = new Location("gps");
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        Bundle extras = new Bundle();
        extras.putLong("cityid_dp", 10);
        fix.setExtras(extras);
        LocationCache.getInstance().setLocation(fix);
        server.addAccount("13800000081", "pw");

        PassportActivity activity = Robolectric.buildActivity(PassportActivity.class).setup().get();
        ServiceRequest<LoginParams, Object> service = ServiceManager.getInstance().getService(LoginType.TYPE_ACCOUNT_LOGIN);
        LoginParams params = new LoginParams();
        params.mobile = ParamEncoder.of(new Mobile("13800000081", "86"));
        params.password = ParamEncoder.of("pw");
        service.setActivity(activity);
        service.setRequest(params);
        service.submit();

        assertTrue(PassportTestSupport.await(() -> server.lastForm("/user/v7/login") != null));
        Map<String, String> form = server.lastForm("/user/v7/login");
        assertEquals("10", form.get("cityid"));
        assertEquals("31.2", form.get("lat"));
        assertEquals("121.5", form.get("lng"));
        assertEquals(FingerprintHolder.getFingerprintManager().fingerprint(), form.get("fingerprint"));
    }
}
