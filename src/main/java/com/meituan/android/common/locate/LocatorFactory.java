package com.meituan.android.common.locate;

import android.content.Context;

import com.meituan.android.common.locate.provider.GpsProvider;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import org.apache.http.client.HttpClient;

/**
 * Makes the locator of the app. It locates by GPS; locating by Wi-Fi and cell towers
 * (GearsLocator, which would use the clients and the key) is not in the build.
 */
public class LocatorFactory {

    public Locator createLocator(Context context, HttpClient httpClient, RawCall.Factory callFactory, String key, int mode) {
        return new GpsProvider(context.getApplicationContext());
    }
}
