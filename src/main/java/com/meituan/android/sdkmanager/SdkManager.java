package com.meituan.android.sdkmanager;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Asks the SDK config server whether a version of a bundled SDK may run. A version turned down
 * has its tip shown to the user and the callback hears it, on the main thread; a version that may
 * run (or a server that could not be asked) leaves the callback unheard (the share panel, its
 * caller, closes on the callback).
 */
public class SdkManager {
    private static final Map<String, SdkManager> instances = new ConcurrentHashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String sdkName;

    public abstract static class Callback {
        protected abstract void onResult(String tip);
    }

    private SdkManager(String sdkName) {
        this.sdkName = sdkName;
    }

    public static synchronized SdkManager getInstance(String sdkName) {
        SdkManager manager = instances.get(sdkName);
        if (manager == null) {
            manager = new SdkManager(sdkName);
            instances.put(sdkName, manager);
        }
        return manager;
    }

    public void check(final Activity activity, String version, final Callback callback) {
        Map<String, Object> query = new HashMap<>();
        query.put("sdk", sdkName);
        query.put("version", version);
        query.put("platform", "android");
        query.put("osVersion", Build.VERSION.SDK_INT);
        query.put("app", activity != null ? activity.getPackageName() : "");
        SdkManageClient.getInstance().requestSdkManage(query).enqueue(new com.sankuai.meituan.retrofit2.Callback<SdkManageResult>() {
            @Override
            public void onResponse(Call<SdkManageResult> call, Response<SdkManageResult> response) {
                SdkManageResult result = response.isSuccessful() ? response.body() : null;
                if (result != null && !result.available) {
                    deliver(activity, result.tip, callback);
                }
            }

            @Override
            public void onFailure(Call<SdkManageResult> call, Throwable t) {
            }
        });
    }

    private static void deliver(final Activity activity, final String tip, final Callback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(tip) && activity != null && !activity.isFinishing()) {
                    Toast.makeText(activity, tip, Toast.LENGTH_LONG).show();
                }
                if (callback != null) {
                    callback.onResult(tip);
                }
            }
        });
    }
}
