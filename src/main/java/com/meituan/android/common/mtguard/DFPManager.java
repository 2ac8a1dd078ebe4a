/*
 * Builds an encrypted device-fingerprint string and either returns it directly or reports it to a
 * server, handing the result to a caller-supplied callback. A lazily created singleton holds the
 * application context, a collector that gathers raw device info, a store that caches that info, a
 * store of an earlier encrypted result, and a reporter. The `dfp` entry point sets the callback
 * and provider and then calls `refresh`. `refresh` answers from the cached result when it can, and
 * otherwise collects, encrypts and posts the device info.
 */
package com.meituan.android.common.mtguard;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.meituan.android.common.dfingerprint.DfpCallback;
import com.meituan.android.common.dfingerprint.DfpProvider;
import com.meituan.android.common.dfingerprint.DfpReporter;
import com.meituan.android.common.dfingerprint.DfpResponseParser;
import com.meituan.android.common.dfingerprint.collection.DfpInfoCollector;
import com.meituan.android.common.dfingerprint.collection.utils.ValueFormatter;
import com.meituan.android.common.dfingerprint.store.DeviceInfoStore;
import com.meituan.android.common.dfingerprint.store.DfpStore;
import com.meituan.android.common.utils.mtguard.MTGConfigs;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;
import com.meituan.android.common.utils.mtguard.ZipUtil;
import com.meituan.android.common.utils.mtguard.network.MTGContentType;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

class DFPManager {

    /**
     * 单例DFPManager必备变量
     */
    private static volatile DFPManager instance = null;
    /**
     * Static, so it is shared by every caller, and each successful `setCallBack` replaces it; the
     * parser built in `setCallBack` receives it too.
     */
    private static DfpCallback mCallBack = null;
    private Context mContext;
    /**
     * dfp管理器必备变量
     */
    private String UNKNOWN = "unknown";
    private DfpInfoCollector mCollector = null;
    private DeviceInfoStore mStore = DeviceInfoStore.getInstance();
    private DfpStore mDfpStore = null;
    private DfpReporter mReporter = null;

    /**
     * A null context leaves both `mContext` and `mDfpStore` null, so `getDeviceInfo` then returns
     * null and `refresh` cannot read the cache.
     */
    private DFPManager(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
            mDfpStore = DfpStore.getInstance(mContext);
        }
    }

    /**
     * Double-checked locking on the volatile field: only the first call's context is used, and
     * contexts passed later are ignored.
     */
    private static DFPManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DFPManager.class) {
                if (instance == null) {
                    instance = new DFPManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * A new reporter is built on every call, so the reporter always carries the most recently
     * supplied callback.
     */
    private void setCallBack(DfpCallback callBack) {
        if (callBack != null) {
            DFPManager.mCallBack = callBack;
            mReporter = new DfpReporter.Builder()
                    .withContext(mContext)
                    .withResponseParser(new DfpResponseParser(mContext, DFPManager.mCallBack))
                    .createReporter();
        } else {
            MTGuardLog.error(new NullPointerException("callBack = null"));
        }
    }

    private void setProvider(DfpProvider provider) {
        if (provider != null) {
            mCollector = DfpInfoCollector.getInstance(mContext);
            mCollector.setProvider(provider);
        } else {
            MTGuardLog.error(new NullPointerException("provider = null"));
        }
    }

    /**
     * The null checks on provider and callback only log and return. Any Throwable from setup,
     * collection or reporting is caught and logged, not rethrown. Locking on the instance keeps
     * the three setup-and-refresh steps of concurrent callers from interleaving.
     */
    static void dfp(Context context, DfpProvider provider, DfpCallback callBack, boolean isFocus) {
        if (provider == null) {
            MTGuardLog.error(new NullPointerException("provider = null"));
        } else if (callBack == null) {
            MTGuardLog.error(new NullPointerException("idcallback = null"));
        } else {
            try {
                DFPManager dfpManager = DFPManager.getInstance(context);
                synchronized (dfpManager) {
                    dfpManager.setCallBack(callBack);
                    dfpManager.setProvider(provider);
                    dfpManager.refresh(isFocus);
                }
            } catch (Throwable e) {
                MTGuardLog.error(e);
            }
        }
    }

    /**
     * Unlike `refresh`, this compresses before encrypting and returns the string synchronously,
     * with no callback or network call. It does not lock the instance, and it needs a provider to
     * have been set at some point, since `getDeviceInfo` uses `mCollector`.
     */
    static String getDfpEncData(Context context, DfpProvider provider, boolean isFocus) {
        DFPManager dfpManager = DFPManager.getInstance(context);
        dfpManager.setProvider(provider);
        String dfpResult = "unknown";
        String deviceInfo = dfpManager.getDeviceInfo(isFocus);
        if (deviceInfo == null) {
            return dfpResult;
        }
        byte[] src = deviceInfo.getBytes();
        byte[] compressedData = ZipUtil.compress(src);
        // Compression that returns the input array unchanged or an empty array is treated as a
        // failure, so the result stays "unknown".
        if (!Arrays.equals(compressedData, src) && compressedData.length != 0) {
            String encoded = Base64.encodeToString(MTGuard.encryptAES(compressedData, "aesKey".getBytes(), "AES"), Base64.DEFAULT);
            dfpResult = ValueFormatter.format(encoded);
            // The prefix is added only to a real value, so callers can test for the bare
            // "unknown".
            if (!dfpResult.equals("unknown")) {
                dfpResult = "dfp_1.1_" + dfpResult;
            }
        }
        return dfpResult;
    }

    /**
     * When `isFocus` is false and the cache has not expired, a valid cached value is returned
     * through `onSuccess` without any collection. When `isFocus` is true, the cache is skipped.
     */
    private synchronized void refresh(boolean isFocus) {
        if (mCallBack == null) {
            MTGuardLog.error(new NullPointerException("refresh dfp CallBack == null"));
            return;
        }
        if (!isFocus && !mDfpStore.isExpired()) {
            String encDfpData = mDfpStore.getEncData();
            long reportTime = mDfpStore.getReportTime();
            // On an invalid cache the callback gets `onFailed(-100, ...)`, but execution falls
            // through to a fresh collection and report, so the callback may hear again from the
            // reporter's parser.
            if (encDfpData == null || reportTime == -1) {
                MTGuardLog.debug("dfp", "Enc Store is not valid");
                mCallBack.onFailed(-100, "get dfp from local store");
            } else {
                mCallBack.onSuccess(encDfpData, reportTime, "get dfp from local store");
                return;
            }
        }
        String encodeDeviceInfo = encode(getDeviceInfo(isFocus));

        JSONObject body = makePostBody(encodeDeviceInfo); //POST数据格式

        if (body == null) {
            MTGuardLog.error(new NullPointerException("gen post body error null"));
            return;
        }
        mReporter.report(body.toString(), MTGContentType.application_json);
    }

    /**
     * Null input yields UNKNOWN. `makePostBody` treats UNKNOWN as failure, so in that case no
     * report is sent.
     */
    private String encode(String deviceInfo) {
        String encoded = UNKNOWN;
        if (deviceInfo == null) {
            return encoded;
        }
        encoded = Base64.encodeToString(MTGuard.encryptAES(
                deviceInfo.getBytes(),
                "aesKey".getBytes(), "AES"), Base64.DEFAULT);
        return ValueFormatter.format(encoded);
    }

    private JSONObject makePostBody(String deviceInfo) {
        if (deviceInfo == null || deviceInfo.equals(UNKNOWN)) {
            return null;
        }
        // `ConcurrentHashMap` rejects null values, so a null version string throws here, and
        // `dfp`'s catch then logs it.
        ConcurrentHashMap<String, String> param = new ConcurrentHashMap<>();

        param.put("sdkType", "fingerprintID");
        param.put("sdkVersion", MTGConfigs.getMtgVN()); //MTGuardSDK 版本号
        param.put("data", deviceInfo); //设备信息
        param.put("os", "Android"); //系统类型

        long currentTime =  System.currentTimeMillis();
        // A local-time, default-locale timestamp is sent alongside the data, separate from the
        // report time kept in the stores.
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        param.put("dataTime", dfs.format(currentTime)); //保存当前上报时间
        return new JSONObject(param);
    }

    /**
     * Returns 0 when nothing has been saved yet. It shares the preference file and key with
     * `saveCurrentTime`.
     */
    static long getLastReportTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MTGuard".toLowerCase(Locale.getDefault()), Context.MODE_PRIVATE);
        return sharedPreferences.getLong("report_time", 0);
    }

    static void saveCurrentTime(Context context, long time) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MTGuard".toLowerCase(Locale.getDefault()), Context.MODE_PRIVATE);
        SharedPreferences.Editor spUpdate = sharedPreferences.edit();
        spUpdate.putLong("report_time", time);
        spUpdate.apply();
    }

    /**
     * With `isFocus` set, or when the store is null or empty, the collector is asked for fresh
     * info and a non-null result is written to the store. Otherwise the stored value is reused.
     * Returns null when there is no context or the collector yields null.
     */
    private String getDeviceInfo(boolean isFocus) {
        String deviceInfo = null;
        if (mContext != null) {
            if (mStore.read() == null || mStore.read().isEmpty() || isFocus) {
                String tmp = mCollector.getDfpInfo(isFocus);
                if (tmp != null) {
                    mStore.write(tmp);
                    deviceInfo = tmp;
                }
            } else {
                deviceInfo = mStore.read();
            }

        }
        return deviceInfo;
    }
}
