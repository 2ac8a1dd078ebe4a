/*
 * Tests two sensor-backed helpers on Robolectric's shadow SensorManager. A heading appender turns
 * accelerometer and magnetometer readings into a "heading" extra on a location. It adds or drops
 * its listeners on start, suspend, resume and stop. A sensor info provider reads barometer and
 * step events into a snapshot. The snapshot's step flag falls back after 3 s, and its sensors stop
 * 15 s after the last read. A navigation cache then serializes that snapshot into its report.
 */
package com.meituan.android.common.locate.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class SensorExtrasTest {
    private SensorManager sensorManager;
    private ShadowSensorManager sensors;

    @Before
    public void setUp() throws Exception {
        sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(sensorManager);
        // The appender is a singleton. Clearing it makes each test build one that registers on
        // this test's shadow manager.
        Field instance = HeadingAppender.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    private void send(Sensor sensor, float... values) {
        // Delivers one built event to the listeners registered on the shadow manager.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    @Test
    public void headingComesFromAccelerometerAndCompassWhileTheSensorsRun() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        HeadingAppender appender = HeadingAppender.getInstance();
        appender.startSensors();
        assertFalse(sensors.getListeners().isEmpty());
        // lying flat, magnetic north to the device's left: the top points east
        send(accelerometer, 0f, 0f, 9.81f);
        send(magnetometer, -30f, 0f, -40f);
        Location location = new Location("gps");
        appender.addHeadingToLocation(location);
        // The heading must be within 1 degree of 90.
        assertEquals(90f, location.getExtras().getFloat("heading"), 1f);

        // suspend and stopSensors unregister the listeners, and resume registers them again.
        appender.suspend();
        assertTrue(sensors.getListeners().isEmpty());
        appender.resume();
        assertFalse(sensors.getListeners().isEmpty());
        appender.stopSensors();
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void sensorDataReadsBarometerAndDetectorsAndGoesIntoTheNaviReport() throws Exception {
        Sensor barometer = addSensor(Sensor.TYPE_PRESSURE);
        Sensor steps = addSensor(Sensor.TYPE_STEP_DETECTOR);
        SensorInfoProvider provider = new SensorInfoProvider(RuntimeEnvironment.getApplication(), Looper.getMainLooper());
        SensorInfoProvider.SensorData first = provider.getCurrentSensorData();
        // no motion detector on this device
        assertEquals(Integer.valueOf(-1), first.isMotion);
        send(barometer, 900f);
        send(steps, 1f);
        SensorInfoProvider.SensorData data = provider.getCurrentSensorData();
        // 900 hPa against a 1013.25 hPa sea level gives about 988.6 m by the standard barometric
        // formula, within the 1 m tolerance.
        assertEquals(988.5, data.altitude, 1.0);
        assertEquals(Integer.valueOf(1), data.isStep);
        assertEquals(-1.0, data.modelValue, 0);
        // a step flag falls back to 0 after 3 s without steps
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(Integer.valueOf(0), provider.getCurrentSensorData().isStep);

        NaviInfoCache cache = new NaviInfoCache();
        Location fix = new Location("gps");
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        // The first entry has no sensor data and source "gps". Only the second, with data and
        // source "gears", appears in the report. Its sensorData still holds the step flag of 1
        // that was read before it fell back.
        cache.naviInfos.add(new NaviInfoCache.NaviInfo(fix, null, 1, "gps"));
        cache.naviInfos.add(new NaviInfoCache.NaviInfo(fix, data, 2, "gears"));
        JSONArray report = cache.getNaviInfoJson(2, new AtomicLong(3), new AtomicLong(2));
        assertEquals(1, report.length());
        JSONObject item = report.getJSONObject(0);
        assertEquals("gears", item.getString("sourceType"));
        assertEquals(1, item.getJSONObject("sensorData").getInt("isStep"));

        // sensors stop 15 s after the last read, and the data is cleared
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(sensors.getListeners().isEmpty());
    }
}
