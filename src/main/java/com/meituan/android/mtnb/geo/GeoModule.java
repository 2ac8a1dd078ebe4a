package com.meituan.android.mtnb.geo;

import com.meituan.android.interfaces.NativeCommand;

/**
 * geo: getLocation and getCity. No bridgeGomap command is set (null is skipped by addCommand).
 */
public class GeoModule extends AbstractNativeGeoModule {

    public GeoModule() throws Exception {
    }

    @Override
    protected Class<? extends NativeCommand> getGetLocationMethodClass() {
        return GetLocationCommand.class;
    }

    @Override
    protected Class<? extends NativeCommand> getGomapMethodClass() {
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
