package com.meituan.android.common.locate;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.meituan.android.common.locate.locator.LocationListener2;
import com.meituan.android.common.locate.provider.WifiInfoProvider;
import com.meituan.android.common.locate.remote.RemoteConfig;
import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.squareup.okhttp.OkHttpClient;
import servers.GearsLocateServer;

import static org.junit.Assert.assertEquals;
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

    private static Location await(List<Location> got) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            for (Location l : got) {
                if ("gears".equals(l.getProvider())) {
                    return l;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void knownWifiScanIsLocatedByServerThroughTheLocator() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server.put("aa:bb:cc:00:00:01", 31.2304, 121.4737, 35);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(ap("aa:bb:cc:00:00:01", -50), ap("aa:bb:cc:00:00:02", -70))));
        WifiInfoProvider.getInstance(context).refreshScanResults();

        Locator locator = new LocatorFactory().createLocator(context, null,
                OkHttpCallFactory.create(new OkHttpClient()), "test-key", 1);
        final List<Location> got = new CopyOnWriteArrayList<>();
        locator.addListener(new LocationListener2() {
            @Override
            public void onLocationGot(Location location) {
                got.add(location);
            }
        });
        locator.start();
        Location location = await(got);
        locator.stop();

        assertNotNull("no gears location; got " + got, location);
        assertEquals(31.2304, location.getLatitude(), 1e-6);
        assertEquals(121.4737, location.getLongitude(), 1e-6);
        assertEquals(0, ((MtLocation) location).getStatusCode());
        assertEquals("post", location.getExtras().getString("from"));
        String request = server.requests.get(0);
        assertTrue(request, request.contains("aa:bb:cc:00:00:01") && request.contains("\"auth_key\":\"test-key\""));
    }
}
