package com.meituan.android.common.dfingerprint.store;

/** The device info last collected (kept for this run of the app). */
public class DeviceInfoStore {
    private static final DeviceInfoStore INSTANCE = new DeviceInfoStore();
    private volatile String info;

    public static DeviceInfoStore getInstance() {
        return INSTANCE;
    }

    public String read() {
        return info;
    }

    public void write(String info) {
        this.info = info;
    }
}
