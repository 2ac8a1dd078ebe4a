/*
 * Covers the start gate of an inertial positioning engine and the listener lifecycle of its
 * request API. The first test turns on one switch and then the other, together with a library file
 * that fails its check. It asserts that init, readiness, start and the current location all stay
 * off, and that the rejected file is removed. The second test registers a listener and removes it
 * twice, checking the counts returned and the callbacks the listener saw.
 */
package com.meituan.android.common.locate.megrez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;

import com.meituan.android.common.locate.megrez.library.InertialLocator;
import com.meituan.android.common.locate.megrez.library.RequestConfig;
import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.request.InertialLocationListener;
import com.meituan.android.common.locate.reporter.LocatorPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MegrezTest {

    @Test
    public void theEngineNeedsBothSwitchesInTheMainProcessAndAVerifiedLibrary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocatorPrefs.getPreferences(app).edit().putBoolean("enable_megrez_1", true).commit();
        // With only the first switch on, init fails before any library is involved.
        assertFalse(MegrezInitializer.initMegrez(app));

        MegrezInitializer.init(app, 3);
        // Writes a three-byte file under files/megrez as the engine library, for the check below
        // to reject.
        File lib = new File(new File(app.getFilesDir(), "megrez"), "libmegrez.so");
        FileOutputStream out = new FileOutputStream(lib);
        out.write(new byte[]{1, 2, 3});
        out.close();
        LocatorPrefs.getPreferences(app).edit().putBoolean("enable_subprocess_megrez", true)
                .putString("megrez_so_md5", "00000000000000000000000000000000").commit();
        // switched on, but the downloaded library fails its check and no engine is packaged
        assertFalse(MegrezInitializer.initMegrez(app));
        // The library that failed its check is deleted.
        assertFalse(lib.exists());
        assertFalse(MegrezManager.isReady());
        Location gps = new Location("gps");
        gps.setLatitude(39.9);
        gps.setLongitude(116.4);
        // While the manager is not ready, start returns false and no current location is kept.
        assertFalse(MegrezManager.start(gps, 90, 1));
        assertEquals(null, MegrezManager.getCurrentLocation());
    }

    @Test
    public void anInertialRequestRegistersAndIsRemovedByItsListener() {
        final List<String> events = new ArrayList<>();
        InertialLocationListener listener = new InertialLocationListener() {
            @Override
            public void onStarted() {
                events.add("started");
            }

            @Override
            public void onStopped() {
                events.add("stopped");
            }

            @Override
            public void onLocationChanged(InertialLocation location) {
                events.add("location");
            }

            @Override
            public void onError(int errorType) {
                events.add("error");
            }
        };
        Location start = new Location("gps");
        start.setLatitude(39.9);
        start.setLongitude(116.4);
        RequestConfig config = new RequestConfig(false, 500L, new RequestConfig.StartState(start, -90, 1.0, 0.0));
        // The bearing is kept as given: -90, not a value wrapped into 0–360.
        assertEquals(-90, config.getParams().getBearing(), 0);
        InertialLocator.getInstance().requestUpdates(config, listener);
        // removeUpdates returns how many registrations it removed: 1 the first time, and 0 once
        // the listener is gone.
        assertEquals(1, InertialLocator.getInstance().removeUpdates(listener));
        assertEquals(0, InertialLocator.getInstance().removeUpdates(listener));
        assertTrue(events.contains("started"));
        // The listener sees onStarted on registration and onStopped last, with no location
        // delivered in between.
        assertEquals("stopped", events.get(events.size() - 1));
        assertFalse(events.contains("location"));
    }
}
