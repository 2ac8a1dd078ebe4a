/*
 * Feeds synthetic fixes to a navigation position filter in vehicle mode to check its motion state
 * and smoothed speed. It also checks that the filter ignores fixes outside vehicle mode.
 */
package com.meituan.android.common.locate.navipos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class NaviPosTest {
    /**
     * Degrees of latitude per metre: one degree spans about 111195 m on a sphere of radius 6371 km
     * (2π × 6371000 / 360).
     */
    private static final double METRE = 1.0 / 111195.0;

    private static LocationPoint point(double northMetres, double gpsSpeed, long t) {
        return new LocationPoint(39.9 + northMetres * METRE, 116.4, 5, 50.0, gpsSpeed, t, false);
    }

    @Test
    public void aSteadyDriveIsNormalAndABrakeToStandstillEndsStatic() {
        NaviPos naviPos = NaviPos.getInstance();
        naviPos.init();
        naviPos.setMode(NaviMode.VEHICLE);
        long t = 1000000;
        LocationPoint last = null;
        // Six fixes, 10 m and 1 s apart, with a reported speed of 10 m/s give a smoothed value of
        // 10 and the state NORMAL.
        for (int i = 0; i < 6; i++) {
            last = naviPos.process(point(i * 10.0, 10.0, t += 1000));
        }
        assertEquals(MotionState.NORMAL, last.getState());
        assertEquals(10.0, last.getSmoothedValue(), 0.01);

        double pos = 50.0;
        // Braking at 6, then 3, then 0 m/s moves the point to 56 m and 59 m and holds it there,
        // which must end in STATIC.
        double[] speeds = {6.0, 3.0, 0.0, 0.0, 0.0, 0.0};
        for (double speed : speeds) {
            pos += speed;
            last = naviPos.process(point(pos, speed, t += 1000));
        }
        assertEquals(MotionState.STATIC, last.getState());
    }

    @Test
    public void outsideVehicleModeNothingIsProcessed() {
        NaviPos naviPos = NaviPos.getInstance();
        // After init the shared instance is not in vehicle mode, so without setMode process
        // returns null.
        naviPos.init();
        assertNull(naviPos.process(point(0, 10.0, 1000)));
    }
}
