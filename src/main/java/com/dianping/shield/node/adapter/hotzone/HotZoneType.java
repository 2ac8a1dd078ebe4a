package com.dianping.shield.node.adapter.hotzone;

/**
 * Where a cell's top and bottom lie against a hot zone: US above it, BT inside, BE below it
 * (first the top, then the bottom).
 */
public enum HotZoneType {
    US_US, US_BT, US_BE, BT_BT, BT_BE, BE_BE;

    public static HotZoneType of(int top, int bottom, int zoneTop, int zoneBottom) {
        return valueOf(side(top, zoneTop, zoneBottom) + "_" + side(bottom, zoneTop, zoneBottom));
    }

    private static String side(int y, int zoneTop, int zoneBottom) {
        return y < zoneTop ? "US" : y > zoneBottom ? "BE" : "BT";
    }
}
