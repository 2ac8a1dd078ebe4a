/*
 * Collects accelerometer, magnetometer and gyroscope events into time-sorted batches and passes
 * each full batch to native code. Every incoming event goes first to the shared
 * PressureSensorHolder listener. Any pending batch is flushed next, and only then does the new
 * event become a sample. startCollecting resets state before collection and arms the discard of
 * the first full batch. After each flushed batch, the rotation listeners receive rotated data read
 * from native code.
 */
package com.meituan.android.common.locate.megrez.library.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.meituan.android.common.locate.megrez.library.NativeStub;
import com.meituan.android.common.locate.megrez.library.model.RotatedSensorData;
import com.meituan.android.common.locate.megrez.library.model.SensorSample;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InertialSensorListener implements SensorEventListener {
    /**
     * Per-sample callback, invoked only when non-null and before the sample is buffered.
     */
    private SampleListener listener;
    /**
     * Newest timestamp of the last flushed batch. Events older than it are ignored so a later
     * batch never overlaps an earlier one, and zero accepts everything.
     */
    private long lastBatchTime = 0;
    private ArrayList<SensorSample> samples = new ArrayList<>();
    /**
     * Samples whose timestamp is not strictly above this value are discarded; startCollecting sets
     * it.
     */
    private double threshold = 0.0d;
    /**
     * True from startCollecting until the first full batch has been thrown away.
     */
    private boolean resetPending = false;
    /**
     * Copy-on-write, so the loop in notifyRotation iterates over a snapshot even if listeners are
     * added or removed meanwhile.
     */
    private CopyOnWriteArrayList<RotationListener> rotationListeners = new CopyOnWriteArrayList<>();

    public interface RotationListener {
        void onRotatedData(RotatedSensorData rotatedSensorData);
    }

    public interface SampleListener {
        void onSample(SensorSample sensorSample);
    }

    public void startCollecting(double threshold) {
        this.samples.clear();
        this.threshold = threshold;
        this.resetPending = true;
        this.lastBatchTime = 0;
    }

    public void clearSamples() {
        this.samples.clear();
    }

    public void onSensorChanged(SensorEvent event) {
        if (event != null && event.values != null && event.values.length != 0) {
            // Pressure events also reach this listener. The shared holder updates altitude from
            // them, while the type checks below produce no sample for them.
            PressureSensorHolder.getListener().onSensorChanged(event);
            // The flush runs before the current event is stored, so a batch of N samples is sent
            // when event N+1 arrives, and that event then opens the next batch.
            processBatch();
            SensorSample sample = null;
            if (event.timestamp >= this.lastBatchTime) {
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    // Type codes are 0 for accelerometer, 1 for magnetometer and 2 for gyroscope,
                    // and the same codes select SensorConfig slots and go to native code. Values
                    // are cloned because the platform may reuse the event's array.
                    sample = new SensorSample(event.timestamp, 0, event.values.clone());
                } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                    sample = new SensorSample(event.timestamp, 2, event.values.clone());
                } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    sample = new SensorSample(event.timestamp, 1, event.values.clone());
                }
                if (sample != null && sample.timestamp > this.threshold) {
                    if (this.listener != null) {
                        this.listener.onSample(sample);
                    }
                    this.samples.add(sample);
                }
            }
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // Once a full batch is collected, hand it to the native side; the first batch after start is dropped.
    private void processBatch() {
        if (this.samples.size() >= SensorConfig.getFrequency()) {
            // Dropping the batch leaves lastBatchTime at 0, so the next batch accepts any
            // timestamp.
            if (this.resetPending) {
                this.resetPending = false;
                this.samples.clear();
                return;
            }
            // Events of different sensor types arrive interleaved and possibly out of order.
            // Sorting hands native code a time-ordered batch and makes the last element the
            // newest.
            sortSamples(this.samples);
            this.lastBatchTime = this.samples.get(this.samples.size() - 1).getTimestamp();
            boolean success = processSamples(this.samples);
            this.samples.clear();
            if (!success) {
                // A native failure is reported, but the batch is still cleared and rotation
                // listeners are still notified.
                ErrorDispatcher.reportError(1);
            }
            notifyRotation();
        }
    }

    private void sortSamples(List<SensorSample> samples) {
        Collections.sort(samples, new Comparator<SensorSample>() {
            public int compare(SensorSample s1, SensorSample s2) {
                // Three-way compare on long timestamps. Collections.sort is stable, so samples
                // with equal timestamps keep their arrival order.
                return s1.timestamp < s2.timestamp ? -1 : s1.timestamp == s2.timestamp ? 0 : 1;
            }
        });
    }

    private void notifyRotation() {
        if (this.rotationListeners.size() != 0) {
            RotatedSensorData data;
            try {
                // Read once per flushed batch; a throw or a null result skips notification for
                // that batch.
                data = NativeStub.b();
            } catch (Throwable t) {
                MegrezLog.log(t);
                data = null;
            }
            if (data != null) {
                for (RotationListener rotationListener : this.rotationListeners) {
                    rotationListener.onRotatedData(data);
                }
            }
        }
    }

    /**
     * Splits the samples into three parallel arrays indexed alike, so element i of each describes
     * sample i. Each values entry is the sample's float array itself.
     */
    private boolean processSamples(ArrayList<SensorSample> s) {
        double[] timestamps = new double[s.size()];
        int[] sensorTypes = new int[s.size()];
        Object[] sampleValues = new Object[s.size()];
        for (int sIndex = 0; sIndex < s.size(); sIndex++) {
            timestamps[sIndex] = s.get(sIndex).timestamp;
            sensorTypes[sIndex] = s.get(sIndex).sensorType;
            sampleValues[sIndex] = s.get(sIndex).values;
        }
        return NativeStub.a(timestamps, sensorTypes, sampleValues, s.size());
    }
}
