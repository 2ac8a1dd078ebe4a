package com.meituan.android.common.locate;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.meituan.android.common.locate.locator.LocationListener;
import com.meituan.android.common.locate.provider.WifiInfoProvider;
import com.meituan.android.common.locate.remote.RemoteConfig;
import com.meituan.android.common.locate.util.LocationUtils;
import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.squareup.okhttp.OkHttpClient;
import servers.GearsLocateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GearsLocatorTest {
    private GearsLocateServer server;

    @Before
    public void setUp() throws Exception {
        server = new GearsLocateServer();
        RemoteConfig.setHost(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ScanResult ap(String bssid, int level) {
        ScanResult r = new ScanResult();
        r.BSSID = bssid;
        r.SSID = "ap-" + bssid;
        r.level = level;
        r.frequency = 2437;
        return r;
    }

    /** Waits for a location the predicate accepts, running the main looper meanwhile. */
    private static Location await(List<Location> got, int statusCode, String from) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            for (Location l : got) {
                if (l instanceof MtLocation && ((MtLocation) l).getStatusCode() == statusCode
                        && (from == null || from.equals(l.getExtras().getString("from")))) {
                    got.remove(l);
                    return l;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    private Locator startLocator(Context context, List<ScanResult> scan, final List<Location> got) throws Exception {
        Field instance = WifiInfoProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(scan);
        Locator locator = new LocatorFactory().createLocator(context, null,
                OkHttpCallFactory.create(new OkHttpClient()), "test-key", 1);
        locator.addListener(new LocationListener() {
            @Override
            public void onLocationGot(Location location) {
                got.add(location);
            }
        });
        locator.start();
        return locator;
    }

    @Test
    public void knownWifiScanIsLocatedByServerThenAnsweredFromCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server.put("aa:bb:cc:00:00:01", 31.2304, 121.4737, 35);
        List<Location> got = new CopyOnWriteArrayList<>();
        Locator locator = startLocator(context, new ArrayList<>(Arrays.asList(ap("aa:bb:cc:00:00:01", -50),
                ap("aa:bb:cc:00:00:02", -70))), got);

        Location location = await(got, 0, "post");
        assertNotNull("no located fix; got " + got, location);
        assertEquals("gears", location.getProvider());
        assertEquals(31.2304, location.getLatitude(), 1e-6);
        assertEquals(121.4737, location.getLongitude(), 1e-6);
        String request = server.requests.get(0);
        assertTrue(request, request.contains("aa:bb:cc:00:00:01") && request.contains("\"auth_key\":\"test-key\""));

        // a new scan of the same access points is answered from the fingerprint cache
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        Location cached = await(got, 0, "db");
        locator.stop();
        assertNotNull("no cached fix; got " + got, cached);
        assertEquals(31.2304, cached.getLatitude(), 1e-6);
        assertEquals(1, server.requests.size());
    }

    @Test
    public void scanTheServerDoesNotKnowGivesStatusFiveAndNoPosition() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<Location> got = new CopyOnWriteArrayList<>();
        Locator locator = startLocator(context, new ArrayList<>(Arrays.asList(ap("aa:bb:cc:00:00:09", -60))), got);
        Location failed = await(got, 5, null);
        locator.stop();
        assertNotNull("no status 5; got " + got, failed);
        assertFalse(LocationUtils.locCorrect(failed));
        assertEquals(1, server.requests.size());
    }
}
