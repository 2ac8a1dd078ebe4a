/*
 * A process-wide singleton that passes each MegrezCallback event on to every registered listener,
 * in the order they were added and on the calling thread. The copy-on-write list lets listeners be
 * added while an event is being delivered, but a delivery already under way does not reach the new
 * listener.
 */
package com.meituan.android.common.locate.megrez;

import android.location.Location;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;

import java.util.concurrent.CopyOnWriteArrayList;

public class MegrezCallbackDispatcher implements MegrezCallback {
    private static MegrezCallbackDispatcher instance = new MegrezCallbackDispatcher();

    public static MegrezCallbackDispatcher getInstance() {
        return instance;
    }

    private CopyOnWriteArrayList<MegrezCallback> listeners = new CopyOnWriteArrayList<MegrezCallback>();

    @Override
    public void onInit() {
        // If a listener throws, the exception goes back to the caller and the listeners after it
        // miss that event; the same holds for every method below.
        for (MegrezCallback listener : listeners) {
            listener.onInit();
        }
    }

    @Override
    public void onInitFailed(String reason) {
        for (MegrezCallback listener : listeners) {
            listener.onInitFailed(reason);
        }
    }

    @Override
    public void onStart(Location gps, double heading, int sourceType) {
        for (MegrezCallback listener : listeners) {
            listener.onStart(gps, heading, sourceType);
        }
    }

    @Override
    public void onStop(String stop) {
        for (MegrezCallback listener : listeners) {
            listener.onStop(stop);
        }
    }

    @Override
    public void onInertialLocation(InertialLocation location) {
        for (MegrezCallback listener : listeners) {
            listener.onInertialLocation(location);
        }
    }

    @Override
    public void onLocation(Location gps) {
        for (MegrezCallback listener : listeners) {
            listener.onLocation(gps);
        }
    }

    @Override
    public void onError(String errorMessage) {
        for (MegrezCallback listener : listeners) {
            listener.onError(errorMessage);
        }
    }

    @Override
    public void onSoVersion(int version) {
        for (MegrezCallback listener : listeners) {
            listener.onSoVersion(version);
        }
    }

    /**
     * There is no duplicate check, so a listener added twice receives each event twice.
     */
    public void addListener(MegrezCallback listener) {
        listeners.add(listener);
    }
}
