package com.meituan.android.common.dfingerprint.collection;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.meituan.android.common.dfingerprint.DfpProvider;
import com.meituan.android.common.dfingerprint.collection.utils.AudioFileUtils;
import com.meituan.android.common.dfingerprint.collection.utils.CellLocationUtils;
import com.meituan.android.common.dfingerprint.collection.utils.FileUtils;
import com.meituan.android.common.dfingerprint.collection.utils.ImageMediaCollector;
import com.meituan.android.common.dfingerprint.collection.utils.SensorInfoCollector;
import com.meituan.android.common.proxydetection.ProxyDetector;
import com.meituan.android.common.rootdetection.RootDetectionProcessor;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;

import org.json.JSONObject;

/** Collects the device info the fingerprint is made of, as JSON text. */
public class DfpInfoCollector {
    private static DfpInfoCollector instance;
    private final Context context;
    private volatile DfpProvider provider;

    private DfpInfoCollector(Context context) {
        this.context = context;
    }

    public static synchronized DfpInfoCollector getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new DfpInfoCollector(context);
        }
        return instance;
    }

    public void setProvider(DfpProvider provider) {
        this.provider = provider;
    }

    /** The device info; isFocus also starts the light sensor so its value joins the next collection. */
    public String getDfpInfo(boolean isFocus) {
        try {
            Gson gson = new Gson();
            SensorInfoCollector sensors = SensorInfoCollector.getInstance(context);
            if (isFocus) {
                sensors.startLightSensor();
            }
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            JSONObject json = new JSONObject();
            DfpProvider app = provider;
            json.put("uuid", app == null ? "" : app.getUUID());
            json.put("channel", app == null ? "" : app.getChannel());
            json.put("package", context.getPackageName());
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("os", "Android " + Build.VERSION.RELEASE);
            json.put("sdk", Build.VERSION.SDK_INT);
            json.put("screen", metrics.widthPixels + "*" + metrics.heightPixels + "*" + metrics.densityDpi);
            json.put("cells", CellLocationUtils.getCellInfoJson(context));
            json.put("neighboring_cells", CellLocationUtils.getNeighboringCellInfo(context));
            json.put("location", CellLocationUtils.getLocationString(context));
            json.put("gravity", sensors.getGravityName() + "|" + sensors.getGravityVendor());
            json.put("accelerometer", sensors.getAccelerometerName() + "|" + sensors.getAccelerometerVendor());
            json.put("light", sensors.toJsonString());
            json.put("audio", gson.toJson(AudioFileUtils.collectRecentAudio(context)));
            json.put("images", gson.toJson(ImageMediaCollector.collectImageInfo(context)));
            json.put("cpuinfo", FileUtils.readFileDigest("/proc/cpuinfo"));
            json.put("files_size", FileUtils.getDirectorySize(context.getFilesDir()));
            json.put("proxy", ProxyDetector.getProxyEnabled());
            json.put("root", RootDetectionProcessor.getIsRoot());
            json.put("malware", RootDetectionProcessor.getHasMalWare());
            json.put("time", System.currentTimeMillis());
            return json.toString();
        } catch (Throwable e) {
            MTGuardLog.error(e);
            return null;
        }
    }
}
