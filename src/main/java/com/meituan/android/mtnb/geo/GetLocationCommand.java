/*
 * Answers a location request with either one fix from the app's shared locator or a failure
 * reason, calling the listener once for each request. It fails at once when the locator isn't
 * initialised or fine location permission isn't granted; otherwise it starts a loader and waits
 * for that loader's first result.
 */
package com.meituan.android.mtnb.geo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.content.Loader;
import android.support.v4.content.PermissionChecker;

import com.calmeren.mtzp.init.LocateInitializer;
import com.meituan.android.common.locate.LocateManager;
import com.meituan.android.common.locate.loader.ConfigMap;

/**
 * geo.getLocation through the app's locator: one fix, or the reason there is none.
 */
public class GetLocationCommand extends AbstractGetLocationCommand {

    @Override
    protected void doGetLocation(final Listener listener, Context context) {
        LocateManager locator = LocateInitializer.getLocator();
        if (locator == null) {
            listener.onGetLocationResult(false, 0, 0, 0, "locator not ready");
            return;
        }
        // Any result other than granted counts as no permission, including a denial through app
        // ops.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            listener.onGetLocationResult(false, 0, 0, 0, "no location permission");
            return;
        }
        Loader<Location> loader = locator.getLoader(context.getApplicationContext(),
                LocateManager.LoadStrategy.normal, new ConfigMap());
        // Detaching on the first result keeps this listener from answering twice.
        loader.registerListener(0, new Loader.OnLoadCompleteListener<Location>() {
            @Override
            public void onLoadComplete(Loader<Location> loader, Location location) {
                loader.unregisterListener(this);
                // Failures report zero coordinates and accuracy with a reason; a fix reports its
                // accuracy in metres and a null reason.
                if (location == null) {
                    listener.onGetLocationResult(false, 0, 0, 0, "no location");
                } else {
                    listener.onGetLocationResult(true, location.getLatitude(), location.getLongitude(),
                            location.getAccuracy(), null);
                }
            }
        });
        loader.startLoading();
    }
}
