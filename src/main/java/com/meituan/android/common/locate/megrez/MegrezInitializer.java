/*
 * Starts the native inertial-positioning library once per process, behind a chain of guards. init
 * registers a reporter on the shared dispatcher, prepares the jar loader and then calls
 * initMegrez. initMegrez checks the config and sensor support, loads the native library and
 * initializes the client. Only full success sets initialized, so a later call may retry after a
 * failure, except after a sensor failure, which is remembered. Errors from the library are passed
 * to the dispatcher on a background thread.
 */
package com.meituan.android.common.locate.megrez;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.common.locate.megrez.library.LogInfoProvider;
import com.meituan.android.common.locate.megrez.library.MegrezClient;
import com.meituan.android.common.locate.provider.ProcessInfo;
import com.meituan.android.common.locate.reporter.LocatorPrefs;
import com.meituan.android.common.locate.util.BackgroundExecutor;
import com.meituan.android.common.locate.util.LogUtils;

public class MegrezInitializer {
    private static boolean initialized = false;
    /**
     * Set to false for good after a SensorIncompleteException, so every later initMegrez call
     * skips the attempt.
     */
    private static boolean sensorSupported = true;
    /**
     * Empty until initialization succeeds, and empty again whenever the library reports version
     * -1.
     */
    private static String soVersion = "";
    private static LogInfoProvider.ErrorCallback sdkListener = new LogInfoProvider.ErrorCallback() {

        @Override
        public void onError(final String errMsg) {

            // Passes each library error to the background executor, so dispatcher listeners run
            // there and not on the thread that reported the error.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    MegrezCallbackDispatcher.getInstance().onError(errMsg);
                }
            });
        }
    };

    /**
     * Each call registers another MegrezReporter, so repeated calls deliver events to several
     * reporters. onInit is dispatched whether or not initMegrez succeeded.
     */
    public synchronized static void init(final Context context, int tencentSoVersion) {
        MegrezCallbackDispatcher.getInstance().addListener(new MegrezReporter());
        MegrezReporter.soVersion = tencentSoVersion;
        MegrezJarLoader.prepare(context);
        initMegrez(context);
        MegrezCallbackDispatcher.getInstance().onInit();
    }

    /**
     * Returns true only on the call that completes initialization; a call after initialization has
     * already succeeded returns false.
     */
    public synchronized static boolean initMegrez(final Context context) {
        boolean ret = false;
        if (initialized) {
            LogUtils.d("MegrezInit has inited,won't do again");
        } else if (!isEnabledByConfig(context)) {
            LogUtils.d("MegrezInit config not enable the megrez module,won't init");
        } else if (!sensorSupported) {
            LogUtils.d("MegrezInit sensor not support,init failed");
        } else {
            // If loading the native library fails or throws, the method returns false and
            // initialized stays false.
            MegrezJarLoader.verify(context);
            try {
                boolean nativeLibraryLoaded = MegrezJarLoader.loadNativeLibrary(context);
                LogUtils.d("MegrezInit loadNativeLibrary state:" + nativeLibraryLoaded);
                if (!nativeLibraryLoaded) {
                    return ret;
                }
            } catch (Throwable t) {
                return ret;
            }
            // The client is configured before init is called.
            MegrezClient.configure(true, null);
            try {
                MegrezClient.init(context, BackgroundExecutor.getInstance().getExecutor());
            } catch (MegrezClient.SensorIncompleteException sensorUncompleteError) {
                sensorSupported = false;
                MegrezCallbackDispatcher.getInstance().onInitFailed("SensorUnComplete");
                return ret;
            } catch (MegrezClient.UnsupportedArchException unsupportedArchError) {
                return ret;
            } catch (Throwable t) {
                return ret;
            }
            // The version, the error callback and the initialized flag are set only after init
            // succeeds, so isActive stays false after any earlier return.
            setSoVersion(MegrezClient.Monitor.getSoVersion());
            registerErrorListener();
            initialized = true;
            ret = true;
        }
        return ret;
    }

    /**
     * Also requires the client to report itself available, so this can be false even after
     * initialization succeeded.
     */
    public synchronized static boolean isActive() {
        return initialized && MegrezClient.isAvailable();
    }

    public static String getSoVersion() {
        return soVersion;
    }

    /**
     * In a sub-process, enable_megrez_1 alone decides. In the main process,
     * enable_subprocess_megrez must also be true. Both default to false, so missing preferences
     * disable the module.
     */
    private static boolean isEnabledByConfig(Context context) {
        boolean configEnable = false;
        SharedPreferences preferences = LocatorPrefs.getPreferences(context);
        final boolean mainProcess = ProcessInfo.getInstance(context)
                .isMainProcess();
        if (!mainProcess || preferences.getBoolean(
                "enable_subprocess_megrez", false)) {
            configEnable = preferences.getBoolean("enable_megrez_1", false);
            LogUtils.d("is megrez enable by config:" + configEnable);
        }
        return configEnable;
    }

    private static void setSoVersion(int version) {
        if (version == -1) {
            soVersion = "";
        } else {
            soVersion = String.valueOf(version);
        }
        LogUtils.d("MegrezInit so ver:" + soVersion);
    }

    private static void registerErrorListener() {
        MegrezClient.Monitor.setErrorCallback(sdkListener);
    }
}
