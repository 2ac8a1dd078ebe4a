/*
 * Checks LocationCache's one-shot GPS request against a shadowed LocationManager with the GPS
 * provider enabled. setUp clears both the cache's own location and the static last fix held by
 * LocationLoader, so each test starts without any fix. With fine-location permission granted, one
 * GPS listener is registered, and it is removed after the first fix or after a timeout of about
 * three seconds. A later request within the cache window is answered from the last fix without
 * touching GPS. Without permission, no listener is registered.
 */
package com.calmeren.mtzp.service.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.meituan.android.common.locate.loader.LocationLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationCacheTest {
    private Application app;
    /**
     * Shadow of the application's LocationManager, used both to feed fixes and to count registered
     * listeners.
     */
    private ShadowLocationManager gps;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // LocationCache is a singleton, so its location is cleared here to keep one test's fix out
        // of the next.
        LocationCache.getInstance().setLocation(null);
        // the last fix is kept process-wide; each test starts without one
        Field last = LocationLoader.class.getDeclaredField("lastRecord");
        // lastRecord is static, so it is written with a null target; setAccessible lets the test
        // write it whatever its access modifier.
        last.setAccessible(true);
        last.set(null, null);
    }

    /**
     * Builds a GPS fix with 5 m accuracy and stamps both its wall-clock and elapsed-realtime times
     * with the current values, so an age computed from either starts near zero.
     */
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
    public void requestLocationCachesTheGpsFixAndAnswersTheNextRequestFromIt() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationCache.getInstance().requestLocation();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one listener shows that the request registered GPS once.
        assertEquals(1, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        gps.simulateLocation(fix(39.9, 116.4));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(39.9, LocationCache.getInstance().getLatitude(), 1e-9);
        assertEquals(116.4, LocationCache.getInstance().getLongitude(), 1e-9);
        // one-shot: GPS is released after the fix
        assertTrue(gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        // within cacheValidTime the next request is answered from the last fix, without GPS
        LocationCache.getInstance().setLocation(null);
        LocationCache.getInstance().requestLocation();
        // The latitude is read with no looper idling, so the answer from the last fix arrives
        // synchronously inside requestLocation.
        assertEquals(39.9, LocationCache.getInstance().getLatitude(), 1e-9);
        assertTrue(gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void noFixWithinTheTimeoutDeliversNull() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationCache.getInstance().setLocation(fix(1, 2));
        LocationCache.getInstance().requestLocation();
        // At 2900 ms the earlier value is still held; 200 ms more makes 3100 ms, and by then the
        // result is null, so the timeout falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(1, LocationCache.getInstance().getLatitude(), 1e-9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(LocationCache.getInstance().getLocation());
        // getLatitude reports -1 when no location is held.
        assertEquals(-1, LocationCache.getInstance().getLatitude(), 1e-9);
        assertTrue(gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void withoutLocationPermissionNothingIsRequested() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationCache.getInstance().requestLocation();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets any posted registration run, so an empty listener list means nothing
        // was requested.
        assertTrue(gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }
}
