/*
 * Registers the three commands of the "geo" module. Subclasses choose the command classes for
 * getLocation and bridgeGomap, while getCity is always served by GetCityCommand.
 */
package com.meituan.android.mtnb.geo;

import com.meituan.android.interfaces.NativeCommand;
import com.meituan.android.mtnb.JsAbstractModule;

public abstract class AbstractNativeGeoModule extends JsAbstractModule {
	public AbstractNativeGeoModule() throws Exception {}

	@Override
	protected void onInit() throws Exception {
		addCommand("getLocation", getGetLocationMethodClass());
        addCommand("bridgeGomap", getGomapMethodClass());
        addCommand("getCity", GetCityCommand.class);
	}

	@Override
	protected String getCurrentName() {
		return "geo";
	}

	protected abstract Class<? extends NativeCommand> getGetLocationMethodClass();

    protected abstract Class<? extends NativeCommand> getGomapMethodClass();
}
