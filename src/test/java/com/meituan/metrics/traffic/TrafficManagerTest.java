/*
 * Reaches TrafficManager's private records map by reflection and inserts one record 30 minutes old
 * and one 29 minutes old under negative keys. It then calls onForeground and idles the metrics
 * traffic processor looper so the cleanup runs. The 30-minute record is expected to be dropped and
 * the 29-minute one kept, and the test removes the kept record afterwards because the map belongs
 * to the shared singleton.
 */
package com.meituan.metrics.traffic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;

import com.meituan.metrics.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrafficManagerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void recordsOlderThanHalfAnHourAreDroppedWhenTheAppComesBack() throws Exception {
        TrafficManager manager = TrafficManager.getInstance();
        // The map is private, so the field is made accessible and the live map itself is modified,
        // not a copy.
        Field field = TrafficManager.class.getDeclaredField("records");
        field.setAccessible(true);
        Map<Integer, TrafficRecord> records = (Map<Integer, TrafficRecord>) field.get(manager);
        TrafficRecord old = new TrafficRecord();
        // At least 30 minutes old by the time cleanup runs, which the test expects to be dropped,
        // while the 29-minute record is expected to be kept.
        old.timestamp = TimeUtil.now() - 30 * 60 * 1000;
        TrafficRecord recent = new TrafficRecord();
        recent.timestamp = TimeUtil.now() - 29 * 60 * 1000;
        records.put(-1, old);
        records.put(-2, recent);

        manager.onForeground();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "metrics traffic processor".equals(thread.getName())) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
        assertFalse(records.containsKey(-1));
        assertTrue(records.containsKey(-2));
        records.remove(-2);
    }
}
