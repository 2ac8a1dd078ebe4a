package com.meituan.android.common.locate.provider;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM slots of the device. Device ids and IMSIs need a privileged permission on current Android,
 * so they are reported empty.
 */
public class DeviceInfoProvider {
    private final TelephonyManager telephonyManager;

    public DeviceInfoProvider(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public int getSimSlotCount() {
        return telephonyManager == null ? 0 : telephonyManager.getPhoneCount();
    }

    public boolean isDualSim() {
        return getSimSlotCount() > 1;
    }

    public String getDeviceId(int slot) {
        return "";
    }

    public String getImsi(int slot) {
        return "";
    }

    public String getOperatorName(int slot) {
        return slot == 0 && telephonyManager != null ? telephonyManager.getNetworkOperatorName() : null;
    }
}
