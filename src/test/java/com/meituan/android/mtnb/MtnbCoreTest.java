package com.meituan.android.mtnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.webkit.CookieManager;

import com.calmeren.mtzp.service.location.LocationCache;
import com.calmeren.mtzp.utils.DeviceInfo;
import com.example.mtnbserver.BridgeServer;
import com.google.gson.JsonObject;
import com.meituan.android.mtnb.account.AbstractLoginCommand;
import com.meituan.android.mtnb.account.GetUserInfoCommand;
import com.meituan.android.mtnb.basicBusiness.core.service.CheckAuthorityAdapter;
import com.meituan.android.mtnb.fingerprint.OnGetFingerprintListener;
import com.meituan.android.mtnb.geo.OnGetCityListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * basic.core (init, webviewInit, getUA, checkVersion, delay), the gate before init, storage, geo, and
 * the info queries of the network, fingerprint and account modules.
 */
@RunWith(RobolectricTestRunner.class)
public class MtnbCoreTest {
    private Activity activity;
    private BridgeServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = new BridgeServer();
        CheckAuthorityAdapter.checkUrl = server.url("/checkauth");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void commandsWaitForCoreInitOnATrustedPage() {
        MtnbPage page = new MtnbPage(activity, "https://m.mainsite.example/job/1");
        JsonObject refused = page.call("storage", "store", "{\"key\":\"k\",\"value\":\"v\"}");
        assertEquals("cb_1", refused.get("callbackId").getAsString());
        assertEquals(1, MtnbPage.data(refused).get("status").getAsInt());

        JsonObject init = page.authorize();
        assertEquals("cb_2", init.get("callbackId").getAsString());
        assertEquals(0, MtnbPage.data(init).get("status").getAsInt());
        assertTrue(MtnbPage.data(init).getAsJsonObject("data").get("result").getAsBoolean());

        assertEquals("store success", MtnbPage.data(page.call("storage", "store", "{\"key\":\"k\",\"value\":\"v\"}")).get("data").getAsString());
        JsonObject retrieved = page.call("storage", "retrieve", "{\"key\":\"k\"}");
        assertEquals("v", MtnbPage.data(retrieved).getAsJsonObject("data").get("value").getAsString());
    }

    @Test
    public void coreInitOnAnotherHostAsksTheAuthorityServer() throws Exception {
        MtnbPage page = new MtnbPage(activity, "https://other.example/page");
        String url = "https://other.example/page";
        JsonObject bad = pending(page, "{\"nonceStr\":\"n1\",\"ts\":1500000000,\"url\":\"" + url + "\",\"sign\":\"forged\"}", 1);
        assertFalse(MtnbPage.data(bad).getAsJsonObject("data").get("result").getAsBoolean());
        assertEquals(1, MtnbPage.data(page.call("storage", "retrieve", "{\"key\":\"k\"}")).get("status").getAsInt());

        String sign = BridgeServer.sign("n2", "1500000000", url);
        JsonObject good = pending(page, "{\"nonceStr\":\"n2\",\"ts\":1500000000,\"url\":\"" + url + "\",\"sign\":\"" + sign + "\"}", 3);
        assertTrue(MtnbPage.data(good).getAsJsonObject("data").get("result").getAsBoolean());
        assertEquals(0, MtnbPage.data(page.call("storage", "retrieve", "{\"key\":\"k\"}")).get("status").getAsInt());

        CheckAuthorityAdapter.checkUrl = "http://127.0.0.1:1/checkauth";
        page.post("core", "init", "{\"nonceStr\":\"n3\",\"ts\":1,\"url\":\"u\",\"sign\":\"s\"}"); // a refused connection may answer at once
        JsonObject down = page.await(5);
        assertEquals(1, MtnbPage.data(down).get("status").getAsInt());
        assertTrue(MtnbPage.data(down).get("message").getAsString().startsWith("http execute error: "));
    }

    @Test
    public void coreInitWithUnreadableParametersOnAnotherHostIsRefused() throws Exception {
        MtnbPage page = new MtnbPage(activity, "https://other.example/page");
        page.post("core", "init", "\"{oops\"");
        JsonObject refused = page.await(1);
        assertEquals(1, MtnbPage.data(refused).get("status").getAsInt());
        assertEquals(1, MtnbPage.data(page.call("storage", "retrieve", "{\"key\":\"k\"}")).get("status").getAsInt());
    }

    private JsonObject pending(MtnbPage page, String args, int count) throws Exception {
        assertNull("checking... is not an answer", page.call("core", "init", args));
        return page.await(count);
    }

    @Test
    public void webviewInitWritesTheSessionCookies() {
        MtnbPage page = new MtnbPage(activity, "https://m.mainsite.example/");
        page.bridge.setUserInfoListener(user(7, "ann", "tk7"));
        page.bridge.setCityListener(city(10, "Beijing"));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        LocationCache.getInstance().setLocation(fix(39.9, 116.4));
        page.authorize();
        page.call("core", "webviewInit", null);
        LocationCache.getInstance().setLocation(null);
        String cookies = CookieManager.getInstance().getCookie("https://mainsite.example");
        assertTrue(cookies, cookies.contains("token=tk7"));
        assertTrue(cookies, cookies.contains("cityid=10"));
        assertTrue(cookies, cookies.contains("network=wifi"));
        assertTrue(cookies, cookies.contains("latlng=39.9,116.4,"));
        assertTrue(cookies, cookies.contains("uuid=" + DeviceInfo.getUuid()));
    }

    @Test
    public void getLocationAnswersWithTheFixOrWhyThereIsNone() throws Exception {
        MtnbPage page = new MtnbPage(activity, "https://m.mainsite.example/");
        page.authorize();
        JsonObject denied = MtnbPage.data(page.call("geo", "getLocation", "{\"timeout\":0}"));
        assertEquals("no location permission", denied.get("message").getAsString());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager gps = shadowOf((LocationManager) activity.getApplication().getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertNull(page.call("geo", "getLocation", "{\"timeout\":0}"));
        gps.simulateLocation(fix(31.2, 121.5));
        JsonObject located = MtnbPage.data(page.await(3));
        assertEquals(0, located.get("status").getAsInt());
        assertEquals(31.2, located.getAsJsonObject("data").get("latitude").getAsDouble(), 1e-9);

        assertNull(page.call("geo", "getLocation", "{\"timeout\":50}"));
        assertEquals("timeout", MtnbPage.data(page.await(4)).get("message").getAsString());
    }

    static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void infoQueriesAnswerWithTheAppAndHostValues() throws Exception {
        MtnbPage page = new MtnbPage(activity, "https://m.mainsite.example/");
        page.authorize();
        JsonObject ua = MtnbPage.data(page.call("core", "getUA", null)).getAsJsonObject("data");
        assertEquals("android", ua.getAsJsonObject("info").get("platform").getAsString());
        assertEquals(activity.getPackageName(), ua.getAsJsonObject("info").get("packageId").getAsString());

        JsonObject versions = MtnbPage.data(page.call("core", "checkVersion", "{\"apis\":[\"basic.core.getUA\",\"basic.core.nope\"]}"));
        JsonObject info = versions.getAsJsonObject("data").getAsJsonObject("info");
        assertEquals("1.0", info.get("basic.core.getUA").getAsString());
        assertEquals("0", info.get("basic.core.nope").getAsString());

        assertTrue(MtnbPage.data(page.call("network", "getNetworkType", null)).getAsJsonObject("data").has("networkType"));

        page.bridge.setFingerprintListener(new OnGetFingerprintListener() {
            @Override
            public String onGetFingerprint() {
                return "fp";
            }
        });
        assertEquals("fp", MtnbPage.data(page.call("fingerprint", "getFingerprint", null)).getAsJsonObject("data").get("fingerprint").getAsString());

        page.bridge.setCityListener(city(10, "Beijing"));
        JsonObject cityData = MtnbPage.data(page.call("geo", "getCity", null)).getAsJsonObject("data");
        assertEquals(10, cityData.get("cityId").getAsInt());
        assertEquals("Beijing", cityData.get("locCityName").getAsString());

        assertEquals(1, MtnbPage.data(page.call("account", "getUserInfo", null)).get("status").getAsInt());
        page.bridge.setUserInfoListener(user(7, "ann", "tk7"));
        JsonObject user = MtnbPage.data(page.call("account", "getUserInfo", null));
        assertEquals("ann", user.getAsJsonObject("data").get("name").getAsString());

        int before = page.scripts.size();
        assertNull(page.call("core", "delay", "{\"time\":50,\"handlerId\":\"later\"}"));
        JsonObject delayed = page.await(before + 1);
        assertEquals("later", delayed.get("handlerId").getAsString());
        assertEquals(0, MtnbPage.data(delayed).get("status").getAsInt());
    }

    @Test
    public void unknownOrFailingCommandsAnswerWithAnError() {
        MtnbPage page = new MtnbPage(activity, "https://m.mainsite.example/");
        page.authorize();
        JsonObject unknown = MtnbPage.data(page.call("core", "nope", null));
        assertEquals(1, unknown.get("status").getAsInt());
        assertTrue(unknown.get("message").getAsString().contains("basic.core.nope"));

        JsonObject failed = MtnbPage.data(page.call("webview", "setNavigationBarHidden", "\"{oops\""));
        assertEquals(1, failed.get("status").getAsInt());
        assertTrue(failed.get("message").getAsString().startsWith("setNavigationBarHidden failed"));
    }

    static GetUserInfoCommand.UserInfoListener user(final long id, final String name, final String token) {
        return new GetUserInfoCommand.UserInfoListener() {
            @Override
            public AbstractLoginCommand.UserInfoResponse getUserInfo() {
                AbstractLoginCommand.UserInfoResponse user = new AbstractLoginCommand.UserInfoResponse();
                user.setId(id);
                user.setName(name);
                user.setToken(token);
                return user;
            }
        };
    }

    static OnGetCityListener city(final int id, final String name) {
        return new OnGetCityListener() {
            @Override
            public int getCurCityId() {
                return id;
            }

            @Override
            public int getLocCityId() {
                return id;
            }

            @Override
            public String getCurCityName() {
                return name;
            }

            @Override
            public String getLocCityName() {
                return name;
            }
        };
    }
}
