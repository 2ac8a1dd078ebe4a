package com.meituan.android.common.locate;

/**
 * A single locator (GPS, gears, assist); every locator can serve the loaders as a LocateService.
 */
public interface Locator extends LocateService {
}
