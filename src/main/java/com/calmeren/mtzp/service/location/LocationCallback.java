/*
 * Handles one loader's completion: it removes that loader from the list it was given and stores
 * the delivered location in the LocationCache singleton, even when that location is null.
 */
package com.calmeren.mtzp.service.location;

import android.location.Location;
import android.support.v4.content.Loader;

import java.util.ArrayList;

public class LocationCallback implements Loader.OnLoadCompleteListener<Location> {
    public ArrayList<Loader<Location>> pending;

    LocationCallback(ArrayList<Loader<Location>> pending) {
        this.pending = pending;
    }

    @Override
    public void onLoadComplete(Loader<Location> loader, Location location) {
        pending.remove(loader);
        LocationCache.getInstance().setLocation(location);
    }
}
