/*
 * Base for locators that fan each Location out to registered listeners and bracket a run with
 * marker Locations whose extras carry a step code and the subclass's type. start caches getType
 * before sending its marker, so stop reports the type from the latest start, or -1 if start never
 * ran. Subclasses supply getType and onStop; stop sends its marker and then calls onStop.
 */
package com.meituan.android.common.locate.locator;

import android.location.Location;
import android.os.Bundle;

import com.meituan.android.common.locate.Locator;
import com.meituan.android.common.locate.util.LogUtils;

import java.util.HashSet;

public abstract class AbstractLocator implements Locator {

    /**
     * A HashSet drops duplicate listeners and gives no fixed notification order.
     */
    private final HashSet<LocationListener> listeners = new HashSet<>();

    protected long minTime = 1000;
    protected float minDistance = 0.0f;

    /**
     * Stays -1 until start runs.
     */
    private int locatorType = -1;

    /*需要子类实现部分*/
    protected abstract int getType();

    protected abstract void onStop();

    @Override
    public void start() {
        locatorType = getType();
        Location startMsg = new Location("AbstractLocator start " + this.getClass().getSimpleName());
        startMsg.setExtras(getLocatorExtras(0));
        notifyLocation(startMsg);
    }

    @Override
    public void stop() {
        Location stopMsg = new Location("AbstractLocator stop " + this.getClass().getSimpleName());
        stopMsg.setExtras(getLocatorExtras(4));
        notifyLocation(stopMsg);
        onStop();
    }

    @Override
    public void addListener(LocationListener listener) {
        if (listener != null && listeners != null) {
            listeners.add(listener);
        }
    }

    public void notifyLocation(Location location) {
        if (listeners != null && location != null) {
            // A listener that throws ends the loop, so later listeners miss this location; the
            // exception is only logged.
            try {
                LogUtils.d("notifyLocatorMsg: " + location.getProvider());
                for (LocationListener listener : listeners) {
                    listener.onLocationGot(location);
                }
            } catch (Exception e) {
                LogUtils.log(this.getClass(), e);
            }
        }
    }

    @Override
    @Deprecated
    public void setDistanceFilter(float distance) {
        minDistance = distance;
    }

    @Override
    public void setMinTime(long time) {
        minTime = time;
    }

    public boolean isDefaultOption() {
        // True only while both fields hold their initial values, 1000 and 0.0f.
        return minDistance == 0.0f && minTime == 1000;
    }

    private Bundle getLocatorExtras(int step) {
        Bundle bundle = new Bundle();
        // 0: start, 4: stop
        bundle.putInt("step", step);
        bundle.putInt("type", locatorType);
        return bundle;
    }

}
