/*
 * Supplies a heading from an inertial locator for fixes that lack one, starting from the last fix
 * that carried a bearing. updateLocation stores each bearing fix and ends any running session,
 * enable starts a session from that stored fix, the listener keeps the newest inertial result, and
 * correctBearing writes its heading into a given location. A RepeatTask with a 15-minute interval
 * ends the session. A preference flag read once in the constructor gates every public method.
 */
package com.meituan.android.common.locate.provider;

import android.content.Context;
import android.location.Location;

import com.meituan.android.common.locate.megrez.MegrezInitializer;
import com.meituan.android.common.locate.megrez.library.InertialLocator;
import com.meituan.android.common.locate.megrez.library.RequestConfig;
import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.request.InertialLocationListener;
import com.meituan.android.common.locate.reporter.LocatorPrefs;
import com.meituan.android.common.locate.util.BackgroundExecutor;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.RepeatTask;

public class BearingLocationProvider {

    private Context context;
    private Location lastLocation;

    private boolean active;
    RepeatTask scheduler;

    private boolean hasAdditionalInfo = false;

    public BearingLocationProvider(Context context) {
        // 15 * 60 * 1000L is 900000 ms; the task stops the scheduler after its first run, so it
        // acts as a one-shot timeout for the session.
        scheduler = new RepeatTask(BackgroundExecutor.getInstance().getExecutor()).setInterval(15 * 60 * 1000L).setTask(new Runnable() {
            @Override
            public void run() {
                stopRequest();
                scheduler.stop();
            }
        });
        //initialize megrez component
        MegrezInitializer.initMegrez(context);
        // Read once only; when false, updateLocation, enable and correctBearing all do nothing.
        hasAdditionalInfo = LocatorPrefs.getPreferences(context).getBoolean("gears_has_additional_info", false);
    }

    public void updateLocation(Location location) {
        // Only fixes with a bearing are kept, because startRequest needs one to seed the inertial
        // heading.
        if(hasAdditionalInfo && location != null && location.hasBearing()){
            lastLocation = location;
            // A fresh real bearing makes the inertial estimate unnecessary, so the session ends;
            // the next enable restarts from this newer fix.
            if(active){
                stopRequest();
            }
        }
    }

    public void enable() {
        if(hasAdditionalInfo){
            startRequest();
        }
    }

    private synchronized void stopRequest() {
        if (active) {
            this.scheduler.stop();
            active = false;
            InertialLocator.getInstance().removeUpdates(inertialListener);
        }
    }

    private synchronized void startRequest() {
        // With no stored bearing fix, enable is a no-op; the active check keeps a second call from
        // registering the listener twice.
        if (!active && lastLocation != null && lastLocation.hasBearing()) {
            this.scheduler.start();
            try {
                //initialize megrez component
                MegrezInitializer.initMegrez(context);
                // The inertial start state takes a signed angle, e.g. a bearing of 270 becomes
                // -90.
                double bearing = toSignedAngle(lastLocation
                        .getBearing());
                RequestConfig requestConfig = new RequestConfig();
                requestConfig.setDebug(false);
                requestConfig.setInterval(1 * 1000L);
                RequestConfig.StartState locationInfo = new RequestConfig.StartState(lastLocation, bearing, 1.0, 0.0);
                requestConfig.setStartState(locationInfo);
                InertialLocator.getInstance().requestUpdates(requestConfig, inertialListener);
                // Set only after requestUpdates returns; if anything throws, the error is logged
                // and active stays false.
                active = true;
            } catch (Throwable e) {
                LogUtils.log(e);
            }
        }
    }

    public void correctBearing( Location location) {
        // inertialLocation is not cleared on stop, so requiring active keeps an old session's
        // heading from being applied.
        if (hasAdditionalInfo && active && inertialLocation != null) {
            // Maps the signed heading back to the Location convention, e.g. -90 becomes 270;
            // location must be non-null here.
            float bearing = (float) toPositiveAngle(inertialLocation.getHeading());
            location.setBearing(bearing);
        }
    }

    /**
     * Values 0 to just under 180 pass through; 180 gives -180 and 360 gives 0.
     */
    private static double toSignedAngle(double angle) {
        // assume angle is between 0 - 360 theoretically. might be 360.
        if (angle < 180) {
            return angle;
        } else {
            return -(360.0 - angle);
        }
    }

    private static double toPositiveAngle(double angle) {
        if(angle < 0)
            return 360.0 + angle;
        else
            return angle;
    }

    InertialLocation inertialLocation = null;
    private InertialLocationListener inertialListener = new InertialLocationListener() {
        @Override
        public void onStarted() {

        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onLocationChanged(InertialLocation loc) {
            // Holds only the newest estimate; correctBearing reads whatever was delivered last.
            inertialLocation = loc;
        }

        @Override
        public void onError(int arg0) {
            // Any error code ends the session and cancels the timeout.
            stopRequest();
        }
    };
}
