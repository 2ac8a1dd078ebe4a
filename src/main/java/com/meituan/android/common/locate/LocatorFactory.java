package com.meituan.android.common.locate;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.meituan.android.common.locate.locator.GearsLocator;
import com.meituan.android.common.locate.locator.LocationListener;
import com.meituan.android.common.locate.provider.GpsProvider;
import com.meituan.android.common.locate.remote.RemoteConfig;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import org.apache.http.client.HttpClient;

import okhttp3.OkHttpClient;

/**
 * Makes the locator of the app: the GPS locator and the gears (Wi-Fi and cell) locator side by
 * side. GPS fixes and GPS start/stop are handed to the gears locator as its LocatorController
 * events; listeners get the fixes of both. The gears locator reaches the location server through
 * the given call factory (RemoteConfig); the key is its app and auth key, the mode its process.
 */
public class LocatorFactory {

    public Locator createLocator(Context context, HttpClient httpClient, RawCall.Factory callFactory, String key, int mode) {
        Context appContext = context.getApplicationContext();
        RemoteConfig.setCallFactory(callFactory);
        GpsProvider gps = new GpsProvider(appContext);
        GearsLocator gears = new GearsLocator(appContext, new OkHttpClient(), key, key, 0, mode);
        return new CombinedLocator(gps, gears);
    }

    static class CombinedLocator implements Locator, LocationListener {
        private final GpsProvider gps;
        private final GearsLocator gears;

        CombinedLocator(GpsProvider gps, GearsLocator gears) {
            this.gps = gps;
            this.gears = gears;
            gps.addListener(this);
        }

        @Override
        public void onLocationGot(Location location) {
            if (location.getExtras() == null) {
                return;
            }
            int step = location.getExtras().getInt("step", -1);
            if (step == 0) {
                gears.startLocate();
            } else if (step == 4) {
                gears.stopLocate();
            } else if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                gears.onLocation(location);
            }
        }

        @Override
        public void start() {
            gps.start();
            gears.start();
        }

        @Override
        public void stop() {
            gears.stop();
            gps.stop();
        }

        @Override
        public void addListener(LocationListener listener) {
            gps.addListener(listener);
            gears.addListener(listener);
        }

        @Override
        public void setDistanceFilter(float distance) {
            gps.setDistanceFilter(distance);
            gears.setDistanceFilter(distance);
        }

        @Override
        public void setMinTime(long time) {
            gps.setMinTime(time);
            gears.setMinTime(time);
        }
    }
}
