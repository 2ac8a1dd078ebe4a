/*
 * Provides the init, option, listener, start and stop calls of an assist locator and keeps
 * everything it receives in public fields for tests to inspect. The constructor publishes the
 * newest instance in a static field. startLocate marks the locator running and at once reports a
 * fixed location, latitude 31.2 and longitude 121.5, to the stored marker, so
 * setOnAssistLocationListener has to come first or the call is made on null.
 */
package com.meituan.locate.assist.mars_tencent;

import android.content.Context;
import android.location.Location;

import com.meituan.android.common.locate.LocatorMarker;
import com.meituan.android.common.locate.MarsAssistOption;

/** Test stand-in of the Tencent assist plugin that AssistLocator loads by name. */
public class MarsTencentLocator {
    /**
     * Lets a test reach an instance it did not construct itself; each new construction overwrites
     * it.
     */
    public static MarsTencentLocator last;
    public Context context;
    public MarsAssistOption option;
    public LocatorMarker marker;
    public boolean running;

    public MarsTencentLocator() {
        last = this;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void setOption(MarsAssistOption option) {
        this.option = option;
    }

    public void setOnAssistLocationListener(LocatorMarker marker) {
        this.marker = marker;
    }

    public void startLocate() {
        running = true;
        Location location = new Location("tencent");
        location.setLatitude(31.2);
        location.setLongitude(121.5);
        marker.notifyLocation(location);
    }

    public void stopLocate() {
        running = false;
    }
}
