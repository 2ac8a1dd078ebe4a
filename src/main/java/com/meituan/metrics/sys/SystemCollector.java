package com.meituan.metrics.sys;

import android.content.Context;
import android.os.Build;

import com.meituan.metrics.util.MetricsUtils;
import com.meituan.metrics.util.thread.ThreadManager;

import org.json.JSONObject;

/** Collects the device and app facts sent with every metrics report, once, off the main thread. */
public class SystemCollector {
    private static final SystemCollector instance = new SystemCollector();
    private final JSONObject env = new JSONObject();
    private volatile boolean initialized;

    public static SystemCollector getInstance() {
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public JSONObject getEnv() {
        return env;
    }

    public synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        DeviceInfo device = new DeviceInfo();
        try {
            env.put("os", "Android");
            env.put("osVersion", Build.VERSION.RELEASE);
            env.put("appVersion", MetricsUtils.getVersionName(context));
            env.put("versionCode", MetricsUtils.getVersionCode(context));
            env.put("manufacturer", device.getManufacturer());
            env.put("brand", device.getBrand());
            env.put("model", Build.MODEL);
            env.put("screen", device.getScreenWidth() + "*" + device.getScreenHeight());
            env.put("density", device.getScreenDensity());
            env.put("abiBits", device.getAbiBits());
            env.put("rooted", device.isRooted());
            env.put("storageTotal", StorageInfo.getTotalStorage());
            env.put("storageAvailable", StorageInfo.getAvailableStorage());
            env.put("simOperator", MetricsUtils.getSimOperator(context));
            com.meituan.metrics.util.DeviceInfo.fillDeviceInfo(env, context);
        } catch (Exception e) {
        }
        initialized = true;
        ThreadManager.getInstance().notifyReady();
    }
}
