package com.meituan.android.common.locate.provider;

/**
 * A GPS status event handed to a LocatorController: how many satellites the fix uses.
 */
public class CellTowerProvider {
    public int count;
}
