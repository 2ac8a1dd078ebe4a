package com.meituan.android.common.locate.provider;

import android.content.Context;

import org.json.JSONObject;

/**
 * The second SIM's cell; the platform gives no per-slot cell location, so nothing is added.
 */
public class DualSimInfo {

    public DualSimInfo(Context context, DeviceInfoProvider deviceInfo) {
    }

    public void putCellInfo(JSONObject holder, int slot) {
    }
}
