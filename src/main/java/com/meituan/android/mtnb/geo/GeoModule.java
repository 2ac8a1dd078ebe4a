package com.meituan.android.mtnb.geo;

import com.meituan.android.interfaces.e;

/**
 * geo: getCity. No getLocation or bridgeGomap command is set yet (null is skipped by addCommand).
 */
public class GeoModule extends AbstractNativeGeoModule {

    public GeoModule() throws Exception {
    }

    @Override
    protected Class<? extends e> getGetLocationMethodClass() {
        return null;
    }

    @Override
    protected Class<? extends e> getGomapMethodClass() {
        return null;
    }

    @Override
    protected String getBusinessName() {
        return "basic";
    }

    @Override
    protected String getVersion() {
        return "0.0.1";
    }
}
