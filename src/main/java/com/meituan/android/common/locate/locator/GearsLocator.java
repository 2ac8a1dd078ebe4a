/*
 * Gets network-based positions by packing cell, Wi-Fi, sensor, GPS and device data into a JSON
 * body, posting it to a location server, and turning the reply into a Location that goes out
 * through notifyLocation. Requests start from several triggers: the first getType call,
 * phone-state and connectivity broadcasts, Wi-Fi scan results, GPS movement, a repeating
 * auto-locate timer and the end of the cache load. All of them except the auto-locate timer and
 * the cache-load callback pass through notifyChange, which caps attempts and drops triggers while
 * a request is in flight. Before going to the network, each non-automatic request checks an
 * in-memory map keyed by a cell and Wi-Fi fingerprint; the map is filled from a database in the
 * background and guarded by dbLock, and successful server replies are written back into it.
 * Control digits in the server reply change the auto-locate period, the cache expiry, offline mode
 * and track upload, and are persisted in preferences.
 */
package com.meituan.android.common.locate.locator;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.log.LogFlusher;
import com.meituan.android.common.locate.offline.OfflineDataDownloader;
import com.meituan.android.common.locate.offline.OfflineLocator;
import com.meituan.android.common.locate.provider.AppInfoHolder;
import com.meituan.android.common.locate.provider.AppListProvider;
import com.meituan.android.common.locate.provider.BearingLocationProvider;
import com.meituan.android.common.locate.provider.CellInfo;
import com.meituan.android.common.locate.provider.CellInfoProvider;
import com.meituan.android.common.locate.provider.CellTowerProvider;
import com.meituan.android.common.locate.provider.DeviceInfoProvider;
import com.meituan.android.common.locate.provider.DualSimInfo;
import com.meituan.android.common.locate.provider.ErrorReporter;
import com.meituan.android.common.locate.provider.GpsProvider;
import com.meituan.android.common.locate.provider.ListenerRegistry;
import com.meituan.android.common.locate.provider.SdkInfo;
import com.meituan.android.common.locate.provider.SensorProvider;
import com.meituan.android.common.locate.provider.WifiInfoProvider;
import com.meituan.android.common.locate.remote.IGearsLocatorApi;
import com.meituan.android.common.locate.remote.RemoteConfig;
import com.meituan.android.common.locate.reporter.CollectorJarManager;
import com.meituan.android.common.locate.reporter.LocationDbManager;
import com.meituan.android.common.locate.reporter.LocationTracker;
import com.meituan.android.common.locate.reporter.LocatorPrefs;
import com.meituan.android.common.locate.util.BackgroundExecutor;
import com.meituan.android.common.locate.util.CryptoUtils;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.RepeatTask;
import com.meituan.android.common.locate.util.ScanResultHelper;
import com.meituan.android.common.locate.util.SimpleAsyncTask;
import com.meituan.android.common.locate.util.ThreadPoolManager;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays two roles: the overridden getType starts listening and onStop stops it, while onLocation,
 * onProviderEvent and stopLocate post GPS events to mHandler so that they run on that handler's
 * thread. Shared state such as requesting, tryCount and the fingerprint map is read and written
 * from broadcast executors, thread pools and the async request task alike.
 */
public class GearsLocator extends AbstractLocator implements LocatorController {

    /**
     * Private preferences file named collectorConfig. It holds the generated uuid sent with every
     * request, the server-driven flags useOffline, uploadTrackList and useSystemLocate, the
     * one-shot upload_access_points marker and the lastloc_* fields written by onStop.
     */
    SharedPreferences prefs;//配置文件

    final Context context;

    /**
     * Cellinfo
     */
    final CellInfoProvider cellInfoProvider;

    /**
     * Singleton Wi-Fi source. It supplies scan results, the connected network and the last scan
     * time, which drives wifiage and the movement gate in onLocation, and it writes the Wi-Fi
     * fields into the request JSON.
     */
    final WifiInfoProvider wifiInfoProvider;

    //静止传感器信息
    SensorProvider sensorProvider = null;

    /**
     * Used only to register and unregister phoneStateListener; getType reports code 8 when it is
     * null.
     */
    private final TelephonyManager telephonyManager;

    /**
     * Carries the plain OkHttp POST used when locatorApi is null, and is handed to
     * OfflineDataDownloader after each good result.
     */
    final OkHttpClient httpClient;
    /**
     * 定位当前是否已经启动了
     */
    private boolean isStarted;
    // 用于数量比较
    private int tryCount = 0;
    /**
     * Created during field initialization, so under Android's Handler rules it binds to the Looper
     * of the thread that constructs this locator. Message 0 starts a Wi-Fi scan and message 3 asks
     * for a new request without encryption.
     */
    private LocatorHandler mHandler = new LocatorHandler(this);
    /**
     * Source of per-request ids. Each request task takes addAndGet(1) when it is built, and initDb
     * adds the number of loaded rows when loading ends. So with 12 rows loaded and one request
     * already made, the next id is 14.
     */
    AtomicInteger requestCount = new AtomicInteger(0); //定位请求递增ID
    /**
     * Stays null if building PhoneStateMonitor threw; both places that use it check for null
     * first.
     */
    private PhoneStateListener phoneStateListener;


    /**
     * Registered in getType and unregistered in onStop; a connected Wi-Fi or mobile network makes
     * it call notifyChange.
     */
    private NetworkChangeTrigger networkChangeTrigger;
    /**
     * Repeating timer started in the constructor. Its requests skip the cache and the notifyChange
     * gate, and its period is reset from the server's ctrl string.
     */
    private AutoLocTrigger autoLocTrigger;
    /**
     * Maximum age in milliseconds of a cached position; 0 turns expiry off. It is restored from
     * LocatorPrefs in the constructor, and overwritten and persisted whenever a reply carries a
     * usable ctrl string.
     */
    private long cacheOverdueMs = 0; //缓存数据过期时间
    /**
     * Used only to log when two network requests start less than 300 ms apart; it does not hold
     * either of them back.
     */
    long lastLocateTime = 0;
    /**
     * When true, each request adds the recent track list under tracks. It is read from prefs in
     * the constructor and reset from the ctrl string.
     */
    boolean uploadTrackList = false; //控制collector获取和上传traceList
    //保存指纹信息的map
    Map<String, ArrayList<CachedLocation>> gearsInfoMap;
    private final String appKey;
    /**
     * Sent as auth_key; an empty constructor argument becomes defAuth.
     */
    String authKey; //授权认证的key
    /**
     * Supplies appname and appver for the request body.
     */
    AppInfoHolder appInfoProvider; //APK相关信息
    private String accessToken;
    //轻量级本地保存定位信息的指纹信息数据库
    LocationDbManager dbManager;

    /**
     * Set to true as soon as requestLocation is called and cleared by the request task or by
     * result handling. notifyChange does nothing while it is set, so triggers that arrive during a
     * request are dropped, not queued.
     */
    volatile boolean requesting;

    /**
     * Turns on offline work: after a good result the offline downloader is fed, and
     * applyOfflineLocation may replace the delivered position.
     */
    boolean useOffline = false;
    private Retrofit retrofit;
    /**
     * Built from RemoteConfig's Retrofit when one exists; when it is null, requests use httpClient
     * with the URI built in locate.
     */
    IGearsLocatorApi locatorApi;
    /**
     * Set in initDb's finally block once the background load ends, even if the load failed; cache
     * reads and writes are skipped until then.
     */
    volatile boolean cacheLoaded = false;
    /**
     * Sent as request_cityid in every body.
     */
    int requestCityId = 0;

    //提前new出来一个空的location给错误返回情况下用
    Location emptyLocation = createEmptyLocation();
    /**
     * Guards gearsInfoMap and dbManager between the loader task, the request task and result
     * handling; onStop also takes it to close the database.
     */
    Object dbLock = new Object();

    //机型适配
    DeviceInfoProvider deviceInfo = null;
    /**
     * Built only when deviceInfo reports dual SIM; locate then adds the cell data of the second
     * slot.
     */
    DualSimInfo dualSimInfo = null;
    /**
     * Integer sent as process_name.
     */
    int processName = 0;
    /**
     * Most recent successful server position, stored with its gpslat/gpslng values. It is sent as
     * lastloc with an age, saved to prefs in onStop and restored in getType.
     */
    LastLocation lastLocation;

    /**
     * Field initializers such as mHandler, emptyLocation and wifiResultReceiver have already run
     * when this body starts. The body wires the providers, loads persisted settings, starts the
     * database load and starts the auto-locate timer; listening to phone, Wi-Fi and connectivity
     * events waits for getType.
     */
    public GearsLocator(Context ctx, OkHttpClient httpClient, String appKey, String authKey, int cityId
            , int process) {
        this.context = ctx;
        this.httpClient = httpClient;
        this.requestCityId = cityId;
        this.retrofit = RemoteConfig.getRetrofit();
        this.processName = process;
        // Without Retrofit, locatorApi stays null and every request takes the OkHttp branch.
        if (this.retrofit != null) {
            locatorApi = retrofit.create(IGearsLocatorApi.class);
        }

        // Building the listener is wrapped so that a failure does not stop the locator from being
        // built; phoneStateListener then stays null.
        try {
            phoneStateListener = new PhoneStateMonitor();
        } catch (Throwable e) {
            LogUtils.log(getClass(),e);
        }
        telephonyManager = (TelephonyManager) ctx.getSystemService(ctx.TELEPHONY_SERVICE);
        //构造基站数据对象，并初始化数据
        cellInfoProvider = new CellInfoProvider(this.context);

        //构造wifi数据对象，并初始化wifi数据
        wifiInfoProvider = WifiInfoProvider.getInstance(this.context);
        try {
            // SensorProvider is built only on API 18 and above; on older releases the sensor
            // fields are left out of requests.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                sensorProvider = new SensorProvider(this.context);
            }
        } catch (Throwable e) {
            LogUtils.log(getClass(),e);
        }

        this.appKey = appKey;
        this.authKey = TextUtils.isEmpty(authKey) ? "defAuth" : authKey;
        prefs
                = this.context.getSharedPreferences("collectorConfig",
                Context.MODE_PRIVATE);
        appInfoProvider = AppInfoHolder.getInstance(this.context);
        deviceInfo = new DeviceInfoProvider(this.context);
        if (deviceInfo.isDualSim()) {
            dualSimInfo = new DualSimInfo(this.context, deviceInfo);
        }
        // A stored 0, or no stored value, means cached positions do not expire until a server
        // reply sets a period.
        cacheOverdueMs = LocatorPrefs.getPreferences(this.context).getLong("cache_overdue_time", 0);
        LogUtils.d("cacheOverdue is " + cacheOverdueMs);

        // Starts the asynchronous cache load. Requests issued before it finishes skip the cache,
        // because cacheLoaded is still false.
        this.initDb();
        //首先是检测UUID信息
        ensureUuid(prefs);
        // Both flags hold the last ctrl string received and default to false when nothing has been
        // stored.
        useOffline = prefs.getBoolean("useOffline", false);
        uploadTrackList = prefs.getBoolean("uploadTrackList", false);

        //用于网络变化检测
        networkChangeTrigger = new NetworkChangeTrigger(context);

        //用于自动定位
        autoLocTrigger = new AutoLocTrigger();
        // The timer runs from construction on. onStop does not stop it, and AutoLocTrigger offers
        // only start and setInterval.
        autoLocTrigger.start();

        locationStore = new BearingLocationProvider(context);

        // AppListProvider.collect runs once 30000 ms after construction and again on every
        // automatic request.
        locationUploader = AppListProvider.getInstance(context);
        BackgroundExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                locationUploader.collect();
            }
        }, 30000);

    }

    AppListProvider locationUploader;

    @Override
    public void startLocate() {
    }

    /**
     * Posted to mHandler so it runs in order with the GPS callbacks. When a GPS position has been
     * seen, it fires a network request, resets lastGpsTime, which onLocation uses for its 10 s
     * gap, and re-enables locationStore.
     */
    @Override
    public void stopLocate() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (lastGpsLocation != null) {

                    LogUtils.d("GearsLocator onGpsDisable notifyChange");
                    notifyChange(true);
                    lastGpsTime = SystemClock.elapsedRealtime();
                    locationStore.enable();
                }
            }
        });
    }

    BearingLocationProvider locationStore;

    /**
     * Feeds each GPS position to locationStore and may start a network request when the device has
     * moved. lastGpsLocation and lastGpsTime are only touched inside Runnables posted to mHandler,
     * here and in stopLocate and onProviderEvent.
     */
    @Override
    public void onLocation(final Location location) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    locationStore.updateLocation(location);
                    float[] distance = new float[1];
                    if (lastGpsLocation != null) {
                        // 距上次触发超过10s且wifi超过30s未扫描时，移动超过15米则发起定位
                        if (SystemClock.elapsedRealtime() - lastGpsTime > 10000
                                && SystemClock.elapsedRealtime() - wifiInfoProvider.getLastScanTime() >
                                30000) {
                            // Example: 12 s since the last trigger, 40 s since the last Wi-Fi scan
                            // and a new position 20 m from the previous one pass all three tests
                            // and call notifyChange. A move of exactly 15 m, or a scan 25 s ago,
                            // does not.
                            Location.distanceBetween(lastGpsLocation.getLatitude(),
                                    lastGpsLocation.getLongitude(), location.getLatitude(),
                                    location.getLongitude(), distance);
                            if (distance[0] > 15) {
                                LogUtils.d("onGpsResultGot notifyChange");
                                notifyChange(true);
                                lastGpsTime = SystemClock.elapsedRealtime();
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.d("onGpsResultGot exception: " + e.getMessage());
                }
                // Stored after the check, also when the check threw, so the next position is
                // compared with this one.
                lastGpsLocation = location;
            }
        });
    }

    /**
     * Requests a network position and re-enables locationStore; called from onProviderEvent.
     */
    private void refreshLocation() {
        notifyChange(true);
        locationStore.enable();
    }

    @Override
    public void onProviderEvent(final CellTowerProvider wifiScanResultProvider) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (wifiScanResultProvider.count <= 3 && lastGpsLocation != null) {
                    long gpsAge = -lastGpsLocation.getTime();
                    if (gpsAge >= 3000) {
                        LogUtils.d("GearsLocator onGpsInfoRefresh post immediately");
                        lastGpsTime = SystemClock.elapsedRealtime();
                        // With the reference position cleared, the next onLocation skips the
                        // movement test and only stores its position as the new reference.
                        lastGpsLocation = null;
                        refreshLocation();
                    }
                }
            }
        });
    }

    /**
     * Serves as the start hook. On the first call after construction or after onStop, it restores
     * the saved last location, starts sensors and listeners and issues a first request; later
     * calls only repeat the null check. The return value is the same every time, and real
     * positions reach callers through notifyLocation.
     */
    @Override
    protected int getType() {
        // A missing dependency is reported with code 8, but start-up still goes on.
        if (telephonyManager == null || cellInfoProvider == null || wifiInfoProvider == null || prefs == null
                || appInfoProvider == null) {
            LogFlusher.log("GearsLocator", "telephonyManager null: " + (telephonyManager == null)
                    + " radioInfoProvider null: " + (cellInfoProvider == null) + " " +
                    "wifiInfoProvider null: " + (wifiInfoProvider == null) + " sp null:"
                    + "" + " " + (prefs == null) + " applicationInfos null: " +
                    (appInfoProvider == null));
            notifyLocation(new MtLocation(emptyLocation, 8));
        }

        if (!isStarted) {
            //首先拷贝出来一个已经持久化的lastloc来
            if (lastLocation == null
                    && prefs != null && prefs.getBoolean("lastloc", false)) {
                // onStop saved the values as strings; unparsable text leaves lastLocation null and
                // is only logged.
                try {
                    lastLocation = new LastLocation(
                            Double.parseDouble(prefs.getString("lastloc_lat", "0")),
                            Double.parseDouble(prefs.getString(
                                            "lastloc_lon", "0")
                            ), Double.parseDouble(prefs.getString("lastloc_accu", "0")),
                            prefs.getLong("lastloc_age", 0)
                    );
                    LogUtils.d("GearsLocator init lastloc");
                } catch (Exception e) {
                    LogUtils.d("GearsLocator init lastloc exception: " + e
                            .getMessage());
                }
            }

            if (sensorProvider != null) {
                sensorProvider.start();
            }
            // Marked as started before the first request, so repeated calls skip this whole block.
            isStarted = true;
            networkChangeTrigger.start();
            try {
                LogUtils.d("first onstart notifyChange");
                //首次start发起一次定位
                notifyChange(true);

                // Registration runs on the thread pool. Signal-strength changes are subscribed,
                // but the listener only logs them.
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (phoneStateListener != null) {
                                telephonyManager.listen(phoneStateListener,
                                        PhoneStateListener.LISTEN_SERVICE_STATE
                                                | PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener
                                                .LISTEN_SIGNAL_STRENGTHS);
                            }
                        } catch (Exception e) {
                            LogUtils.log(getClass(),e);
                            LogFlusher.log("GearsLocator", "phoneStateListener cellLocation or " +
                                    "network service exception: " + e.getMessage());
                        }
                    }
                });
                // 监听wifi扫描结果
                IntentFilter filter = new IntentFilter();
                filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                // The permission argument means only senders that hold ACCESS_WIFI_STATE can reach
                // this receiver.
                context.registerReceiver(wifiResultReceiver, filter,
                        android.Manifest.permission.ACCESS_WIFI_STATE, null);
                // Message 0 makes mHandler call startWifiScan; the scan results arrive later
                // through wifiResultReceiver.
                mHandler.sendEmptyMessage(0);
            } catch (Throwable e) {
                LogUtils.log(getClass(),e);
                notifyLocation(new MtLocation(emptyLocation, 8));
            }
        }
        return LocationProvider.TEMPORARILY_UNAVAILABLE;
    }

    /**
     * Undoes getType's start when running: it unsubscribes phone and Wi-Fi events, closes the
     * database, stops sensors, persists lastLocation and stops the connectivity trigger. Each step
     * has its own try, so one failure does not skip the rest.
     */
    @Override
    protected void onStop() {
        if (isStarted) {
            isStarted = false;
            // Resetting the counter reopens notifyChange after the up to three attempts of the
            // previous run.
            tryCount = 0;
            LogUtils.d("GearsLocator tryCount is 0");
            try {
                if (phoneStateListener != null) {
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                }
            } catch (Exception e) {
                LogUtils.log(getClass(),e);
                LogFlusher.log("GearsLocator", "PhoneStateListener unregister exception: " + e.getMessage());
            }
            try {
                context.unregisterReceiver(wifiResultReceiver);
            } catch (Exception e) {
                LogUtils.log(getClass(),e);
                LogFlusher.log("GearsLocator", "wifiResultBroadcastReceiver unregister exception: " + e.getMessage());
            }
            try {
                if (dbManager != null) {
                    // Closed under dbLock so it cannot happen in the middle of a cache read or of
                    // the initial load.
                    synchronized (dbLock) {
                        dbManager.close();
                        LogUtils.d("Gears close database success");
                    }
                }
            } catch (Exception e) {
                LogUtils.d("Gears close database exception: " + e.getMessage());
                LogFlusher.log("GearsLocator", "close database exception: " + e.getMessage());
            }
            if (sensorProvider != null) {
                sensorProvider.stop();
            }

            //记录lastloc，用于下一次请求
            try {
                // Coordinates and accuracy are stored as strings and time as a long, matching how
                // getType parses them back.
                if (lastLocation != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("lastloc", true);
                    editor.putString("lastloc_lat", String.valueOf(lastLocation.latitude));
                    editor.putString("lastloc_lon", String.valueOf(lastLocation.longitude));
                    editor.putString("lastloc_accu", String.valueOf(lastLocation.accuracy));
                    editor.putLong("lastloc_age", lastLocation.time);
                    editor.apply();
                    LogUtils.d("GearsLocator record lastloc");
                }
            } catch (Exception e) {
                LogUtils.d("GearsLocator record lastloc exception: " + e.getMessage());
            }
            networkChangeTrigger.stop();
        }
    }

    /**
     * Creates the empty fingerprint map at once, then loads the database rows into it on the
     * thread pool under dbLock. If the manager cannot be created, no task is started, so
     * cacheLoaded stays false and this instance does not use the cache at all.
     */
    private void initDb() {
        final long startTime = System.currentTimeMillis();
        //首先创建gearsInfoMap
        gearsInfoMap = new HashMap<>();
        final Context context1 = context;
        //对数据库内容进行加载
        try {
            dbManager = new LocationDbManager(context1);
        } catch (Throwable e) {
            LogUtils.d("GearsLocator get LocationDbManager exception: " + e.getMessage());
            return;
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int result = 0;
                try {
                    synchronized (dbLock) {
                        if (dbManager != null) {
                            result = dbManager.getCount();
                            dbManager.prepare();
                            dbManager.loadAll(gearsInfoMap);
                            LogUtils.d("Gears load locations from database success");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.d("GearsLocator create LocationDbManager exception: " + e
                            .getMessage());
                    LogFlusher.log("GearsLocator", "create LocationDbManager exception: " +
                            e.getMessage());
                    // A load failure is reported as code 8, yet the finally block still marks the
                    // cache as loaded.
                    notifyLocation(new MtLocation(emptyLocation, 8));
                } finally {
                    cacheLoaded = true;
                    // If rows were loaded while a request is in flight, a cache-only request is
                    // issued so the new cache can answer; on a miss that request returns without
                    // going to the network.
                    if (result > 0 && requestCount.get() > 0 && requesting) {
                        LogUtils.d("GearsLocator onCacheLoadFinish and post new request");
                        requestLocation(false, true, true);
                    }
                    requestCount.getAndAdd(result);
                }
                LogUtils.d("GearsLocator initDb successful");
                long endTime = System.currentTimeMillis();
                // Reports the load duration in milliseconds to registered listeners under
                // type_db_init_time.
                ListenerRegistry.getInstance().notifyListeners("type_db_init_time", endTime - startTime);
            }
        });
    }

    /**
     * Template for error results: a Location with an empty provider, carrying step=1 and type=1,
     * which is wrapped in MtLocation together with an error code.
     */
    private Location createEmptyLocation() {
        Location loc = new Location("");
        try {
            Bundle extras = new Bundle();
            extras.putInt("step", 1);
            extras.putInt("type", 1);
            loc.setExtras(extras);
        } catch (Throwable e) {
            LogUtils.log(getClass(),e);
        }
        return loc;
    }

    /**
     * Reached through message 0; any exception from the scan is logged and swallowed.
     */
    private void startWifiScan() {
        try {
            wifiInfoProvider.startScan();
        } catch (Exception e) {
            LogUtils.d("GearsLocator startScanWifi exception : " + e.getMessage());
            LogFlusher.log("GearsLocator", " startScanWifi exception: " + e.getMessage());
        }
    }

    /**
     * Common gate for event triggers. Unless isDefaultOption() is true, it stops after three
     * attempts: with tryCount at 0, 1 and 2 the call passes, and from 3 on calls return until
     * onStop resets the count. A call made while a request is in flight returns without counting.
     */
    private void notifyChange(boolean encrypt) {
        LogUtils.d("notifyChange time:" + SystemClock.elapsedRealtime());
        if (!this.isDefaultOption() && tryCount >= 3) {
            LogUtils.d("trycount:" + tryCount);
            return;
        }
        if (!requesting) {
            tryCount++;
            requestLocation(false, encrypt, false);
        }
    }

    /**
     * isAutoLocate skips the cache and tags the body autoloc. encrypt chooses the
     * byte-transformed, gzipped body. cacheOnly returns after a cache miss instead of going to the
     * network. The task's doInBackground runs locate, and its onPostExecute hands the result to
     * handleLocation.
     */
    private void requestLocation(final boolean isAutoLocate, final boolean encrypt, boolean
            cacheOnly) {
        // Set before the task is built, so a second notifyChange arriving now is ignored.
        requesting = true;

        new SimpleAsyncTask() {
            // cacheKey, pureCgiKey and cachedInfo are filled in locate and read back in
            // handleLocation to store the server result.
            String cacheKey;
            String pureCgiKey;
            LocateInfo locateInfo;
            CachedLocation cachedInfo;
            // Taken when the task object is built, not when it runs.
            int requestId = requestCount.addAndGet(1);

            @Override
            protected void onPostExecute(Object result) {
                handleLocation((Location) result);
            }

            @Override
            protected Object doInBackground(Void[] params) {
                return locate(params);
            }

            protected Location locate(Void... params) {

                LogUtils.d("GearsLocator post isAutoLocate" + isAutoLocate);
                Location location = null;
                //非自动定位才查缓存
                locateInfo = buildLocateInfo();

                try {
                    if (!isAutoLocate && cacheLoaded) {
                        synchronized (dbLock) {
                            location = getValidCachedLocation(locateInfo);
                        }
                    }
                } catch (Throwable e) {
                    LogUtils.log(e);
                }

                if (isAutoLocate) {
                    locationUploader.collect();
                }

                // A cache hit returns code 0 straight away, and no request body is built.
                if (location != null) {
                    LogUtils.d("GearsLocator notify Valid Cached");
                    requesting = false;
                    return new MtLocation(location, 0);
                }

                //只使用缓存，未命中直接返回，这种情况一般用于initdb的时候同时在消息队列中还有别的定位请求
                if (cacheOnly) {
                    // On a miss, a cache-only request cancels the task and returns null.
                    cancel();
                    requesting = false;
                    return null;
                }

                //首先查看网络是否连接
                if (!LocationUtils.isNetworkConnected(context)) {
                    LogUtils.d("network unconnected!");
                    requesting = false;
                    LogFlusher.log("GearsLocator", "network unconnected, but still continue " +
                            "networking");
                }

                if (SystemClock.elapsedRealtime() - lastLocateTime < 300) {
                    LogUtils.d("post gap is too short");
                    LogFlusher.log("GearsLocator", "post gap too short");
                }
                lastLocateTime = SystemClock.elapsedRealtime();
                LogUtils.d("lastLocateTime: " + lastLocateTime);
                LogUtils.d("Gears notify post");

                String uri;
                long reqsStartTime = System.currentTimeMillis();
                JSONObject sendHolder = new JSONObject();
                try {
                    // 当前数据协议版本
                    sendHolder.put("version",
                            "2.1.6");
                    // 告诉服务器需要地址返回
                    sendHolder.put("request_address", true);
                    sendHolder.put("request_indoor", true);
                    // 产品相关参数
                    sendHolder.put("process_name", processName);
                    sendHolder.put("appname", appInfoProvider.appName);
                    sendHolder.put("appver", appInfoProvider.appVersion);
                    sendHolder.put("auth_key", authKey);
                    sendHolder.put("model", Build.MODEL);
                    sendHolder.put("osver", Build.VERSION.RELEASE);
                    // nettype is wifi when a connection info object exists, mobile otherwise.
                    String type = locateInfo.getWifiInfo() != null ? "wifi" : "mobile";
                    sendHolder.put("nettype", type);

                    String permsg = LocationUtils.checkLocateLackPermission(context);
                    String servicemsg = LocationUtils.checkLocationServiceStatus(context);
                    int wifiscanStatus = LocationUtils.checkWifiScanStatus(context);
                    // lackperm joins the permission message, the service message and a scan marker
                    // with semicolons. With everything in order it reads ";;", and with only
                    // scanning off it reads ";;notscan".
                    String lack = permsg + ";" + servicemsg + ";"
                            + (wifiscanStatus == 1 ? "" : "notscan");
                    sendHolder.put("lackperm", lack);
                    //lackperm，lackserv，wifiscan
                    if (TextUtils.isEmpty(permsg) && TextUtils.isEmpty(servicemsg) && wifiscanStatus
                            == 1) {

                    } else {
                        // A missing permission, a disabled service or disabled scanning delivers
                        // code 9 at once. The request still continues and delivers its own result
                        // later.
                        notifyLocation(new MtLocation(emptyLocation, 9));
                    }


                    //后台定位标志位
                    sendHolder.put("app_bg", LocationUtils.isAppRunningInBackground(context) ? "1" : "0");

                    sendHolder.put("roaming", wifiInfoProvider.isRoaming() ? "1" : "0");

                    sendHolder.put("wifi_enabled", wifiInfoProvider.isWifiEnabled() ? "1" : "0");

                    sendHolder.put("request_cityid", requestCityId);

                    //设备ID
                    try {
                        // Slot 0 identifiers are written first. Slot 1 is added only on dual SIM
                        // devices, and slot 2 only when more than two slots are reported.
                        if (deviceInfo != null) {
                            sendHolder.put("deviceid", deviceInfo.getDeviceId(0));
                            sendHolder.put("imsi1", deviceInfo.getImsi(0));
                            LogUtils.d("IMEI1: " + deviceInfo.getDeviceId(0));
                            LogUtils.d("IMSI1: " + deviceInfo.getImsi(0));

                            LogUtils.d("support dual sim？" + deviceInfo.isDualSim());
                            if (deviceInfo.isDualSim()) {
                                sendHolder.put("deviceid2", deviceInfo.getDeviceId(1));
                                sendHolder.put("imsi2", deviceInfo.getImsi(1));
                                LogUtils.d("IMEI2: " + deviceInfo.getDeviceId(1));
                                LogUtils.d("IMSI2: " + deviceInfo.getImsi(1));
                            }

                            if (deviceInfo.getSimSlotCount() > 2) {
                                sendHolder.putOpt("deviceid3", deviceInfo.getDeviceId(2));
                                LogUtils.d("IMEI3: " + deviceInfo.getDeviceId(2));
                            }

                            // putOpt skips a null name, so a missing operator leaves no
                            // OperatorNameN key.
                            for (int i = 0; i < 2; i++) {
                                String name = deviceInfo.getOperatorName(i);
                                sendHolder.putOpt("OperatorName" + i, name);
                                LogUtils.d("operator name" + i + ":" + name);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.d("getDeviceId exception: " + e.getMessage());
                        LogFlusher.log("GearsLocator", "getDeviceId exception: " + e.getMessage());
                    }
                    try {
                        // A failure here only drops isScreenOn from the body.
                        PowerManager pm = (PowerManager) context.getSystemService(context
                                .POWER_SERVICE);
                        sendHolder.put("isScreenOn", pm.isScreenOn() ? 1 : 0);
                    } catch (Exception e2) {
                        LogUtils.d("isScreenOn exception : " + e2.getMessage());
                        LogFlusher.log("GearsLocator", "isScreenOn exception : " + e2.getMessage());
                    }
                    try {
                        sendHolder.put("buildserial", Build.SERIAL);
                    } catch (Exception e3) {
                        LogUtils.d("buildserial exception: " + e3.getMessage());
                        LogFlusher.log("GearsLocator", "buildserial exception: " + e3.getMessage());
                    }

                    sendHolder.put("sdkver", SdkInfo.getInstance().getVersion());
                    sendHolder.put("reqid", requestId);
                    sendHolder.put("vpn", LocationUtils.checkVPNConnected(context) ? 1 : 0);
                    //用于后台定位时间间隔控制
                    sendHolder.put("request_from", isAutoLocate ? "autoloc" : "");
                    LogUtils.d("GearsLocator authKey set: " + !TextUtils.isEmpty(authKey));

                    // Cell data goes in first. The returned flag tells whether any radio info was
                    // written; together with hasWifiInfo it later decides whether to send at all
                    // and which cache key to use.
                    boolean hasRadioInfo = cellInfoProvider.putCellInfo(sendHolder, locateInfo.getCellList());


                    // Second-SIM cell data is added only when the device reports dual SIM and
                    // dualSimInfo was built.
                    if (deviceInfo.isDualSim() && dualSimInfo != null) {
                        dualSimInfo.putCellInfo(sendHolder, 1);
                    }
                    // The raw, unfiltered scan list is sent, while cache matching works on the
                    // filtered list from getWifiList.
                    boolean hasWifiInfo = wifiInfoProvider.putWifiInfo(sendHolder, locateInfo
                            .getRawWifiList());

                    //静止传感器协议
                    if (sensorProvider != null) {
                        sensorProvider.appendSensorInfo(sendHolder);
                        sensorProvider.appendStateInfo(sendHolder);
                    }

                    // The latest GPS info from GpsProvider feeds the mock check, the gps object
                    // and gpsage. The gps object needs info with a location, and gpsage only needs
                    // the info object.
                    GpsProvider.GpsInfo gpsInfo = GpsProvider.getGpsInfo();
                    sendHolder.put("ismock", LocationUtils.isMockGps(context, gpsInfo != null ?
                            gpsInfo.location : null) ? 1 : 0);
                    sendHolder.put("colver", CollectorJarManager.getVersion());

                    if (gpsInfo != null && gpsInfo.location != null) {
                        JSONObject subHolder = new JSONObject();
                        subHolder.put("glat", gpsInfo.location.getLatitude());
                        subHolder.put("glon", gpsInfo.location
                                .getLongitude());
                        subHolder.put("gaccu", gpsInfo.location.getAccuracy
                                ());
                        subHolder.put("gspeed", gpsInfo.location.getSpeed
                                ());
                        sendHolder.put("gps", subHolder);
                    }

                    // age is how long ago the last good position was stamped: a position stamped
                    // at time T and sent at T + 300000 ms reports 300000.
                    if (lastLocation != null) {
                        JSONObject joLocation2 = new JSONObject();
                        joLocation2.put("lat", lastLocation.latitude);
                        joLocation2.put("lon", lastLocation.longitude);
                        joLocation2.put("accu", lastLocation.accuracy);
                        long lastage = System.currentTimeMillis() -
                                lastLocation.time;
                        joLocation2.put("age", lastage);
                        sendHolder.put("lastloc", joLocation2);
                    }

                    if (uploadTrackList) {
                        LogUtils.d("GearsLocator upload trasklist");
                        JSONArray jsonArray = new JSONArray();
                        ArrayList<LocationUtils.Track> trackList;
                        long ageTs = System.currentTimeMillis();
                        trackList = LocationUtils.getTrackList();
                        // The loop runs under the list's own lock, so other code that locks the
                        // list cannot change it mid-loop. age uses wall-clock time and use_age
                        // uses elapsedRealtime, so the two differ if the wall clock was changed.
                        synchronized (trackList) {
                            for (LocationUtils.Track locTrack : trackList) {
                                JSONObject trackInfo = new JSONObject();
                                trackInfo.put("track_ver", "3");
                                trackInfo.put("lat", locTrack.latitude);
                                trackInfo.put("lon", locTrack.longitude);
                                trackInfo.put("provider", locTrack.provider);
                                trackInfo.put("sub_provider", locTrack.subProvider);
                                trackInfo.put("accu", locTrack.accuracy);
                                trackInfo.put("age", ageTs - locTrack.time);

                                trackInfo.put("use_age", SystemClock.elapsedRealtime() - locTrack.elapsedTime);

                                trackInfo.put("coord_type", locTrack.coordType);
                                jsonArray.put(trackInfo);
                            }
                        }
                        sendHolder.put("tracks", jsonArray);
                    }
                    if (gpsInfo != null) {
                        long gpsage = SystemClock.elapsedRealtime() - gpsInfo.elapsedTime;
                        sendHolder.put("gpsage", String.valueOf(gpsage));
                    }


                    try {
                        //蓝牙打开时，上传1，否则上传0
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        // A device without Bluetooth reports 0; any error leaves bht out of the
                        // body.
                        boolean btOpen = (adapter == null) ? false : adapter.isEnabled();
                        sendHolder.put("bht", btOpen ? "1" : "0");
                    } catch (Throwable t) {
                    }

                    JSONObject jsonExtras = new JSONObject();
                    // The stored access-point list is sent until one request includes it; from
                    // then on the flag keeps it out of later requests.
                    boolean uploadAccessPoints = prefs.getBoolean("upload_access_points",
                            false);
                    LogUtils.d("Gears upload_access_points : " + uploadAccessPoints);
                    if (!uploadAccessPoints) {
                        JSONArray accessPoints = wifiInfoProvider.getAccessPoints();
                        if (accessPoints != null) {
                            jsonExtras.put("mem_access_points", accessPoints);
                            prefs.edit().putBoolean("upload_access_points", true).apply();
                        }
                    }
                    sendHolder.put("extras", jsonExtras);

                    // With neither cells nor Wi-Fi written, no request is sent and code 1 is
                    // returned.
                    if (!hasRadioInfo && !hasWifiInfo) {
                        LogUtils.d("error: no hasRadioInfo or hasWifiInfo," + "so no request");
                        LogFlusher.log("GearsLocator", "no radioInfo and wifiInfo");
                        ErrorReporter.report("no request");
                        return new MtLocation(emptyLocation, 1);
                    }

                    final long elapstime = SystemClock.elapsedRealtime();
                    LogUtils.d("Gears elapstime: " + elapstime);

                    //距CGI或者WiFi上次变化的时间，单位秒，最大127
                    long cgil = (elapstime - cellInfoProvider.getLastChangeTime()) / 1000;
                    cgil = (cgil > 127) ? 127 : cgil;
                    sendHolder.put("cgiage", (int) cgil);
                    long wifiage = (elapstime - wifiInfoProvider.getLastScanTime()) / 1000;
                    wifiage = (wifiage > 127) ? 127 : wifiage;
                    sendHolder.put("wifiage", (int) wifiage);
                    LogUtils.d("Gears cgiage: " + cgil);
                    LogUtils.d("Gears wifiage: " + wifiage);

                    // Only manual requests prepare a cache slot and a snapshot; automatic ones
                    // leave cacheKey and pureCgiKey null, so handleLocation stores nothing for
                    // them.
                    if (!isAutoLocate) {
                        if (cacheLoaded) {
                            synchronized (dbLock) {
                                //清理计数超过50的缓存
                                trimCacheIfNeeded();

                                // The key is built with hasWifiInfo from the request body, not
                                // with the Wi-Fi test used by the lookup.
                                cacheKey = buildCacheKey(hasWifiInfo,
                                        locateInfo.getCellList(), locateInfo);
                                // For a MIX, WIFI or empty key, the matching cell-only key is also
                                // built. It is a CGI key when a valid cell exists and empty
                                // otherwise, and handleLocation skips an empty one.
                                if (!cacheKey.endsWith("CGI")) {
                                    pureCgiKey = buildCacheKey(false, locateInfo.getCellList(), locateInfo);
                                }
                                ArrayList<CachedLocation> cachedSet;
                                if (!gearsInfoMap.containsKey(cacheKey)) {
                                    cachedSet = new ArrayList<>();
                                    gearsInfoMap.put(cacheKey, cachedSet);
                                    LogUtils.d("gearsInfoMap put new key : " + cacheKey);
                                } else {
                                    cachedSet = gearsInfoMap.get(cacheKey);
                                    // A key holding more than 50 entries is emptied, in memory and
                                    // in the database, before a new entry is added.
                                    if (cachedSet != null && cachedSet.size() > 50) {
                                        cachedSet.clear();
                                        dbManager.delete(cacheKey);
                                    }
                                }
                            }
                        }
                        List<ScanResult> wifiList = locateInfo.getWifiList();
                        // && binds before ||. The snapshot uses scan results when the filtered
                        // list is non-empty, or when scanning did not fail even if the list is
                        // empty. Only a failed scan with no results falls back to the connected
                        // network.
                        if (wifiList != null && wifiList.size() != 0 || !locateInfo.isWifiScanFailed()) {
                            cachedInfo = new CachedLocation(requestId,
                                    locateInfo.getWifiList(), locateInfo.getCellList(), ScanResult.class);
                        } else {
                            // The single fallback entry uses the connected BSSID as both key and
                            // BSSID, with empty capabilities.
                            List<CachedLocation.WifiEntry> wifiEntries = new ArrayList<>();
                            WifiInfo wifiInfo = locateInfo.getWifiInfo();
                            //扫描失败时用当前连接的WiFi代替
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                wifiEntries.add(new CachedLocation.WifiEntry(wifiInfo
                                        .getBSSID(), wifiInfo.getBSSID(), "", wifiInfo
                                        .getRssi(), wifiInfo.getFrequency()));
                            } else {
                                wifiEntries.add(new CachedLocation.WifiEntry(wifiInfo
                                        .getBSSID(), wifiInfo.getBSSID(), "", wifiInfo
                                        .getRssi(), 0));
                            }
                            cachedInfo = new CachedLocation(requestId,
                                    wifiEntries, locateInfo.getCellList(), CachedLocation.WifiEntry.class);
                        }
                    }
                } catch (Throwable e) {
                    // Any error while building the body clears requesting and delivers code 2.
                    requesting = false;
                    LogUtils.log(getClass(),e);
                    LogFlusher.log("GearsLocator", "get parameters exception: " + e.getMessage());
                    return new MtLocation(emptyLocation, 2);
                }

                // The body must contain mmacssid, wifi_towers or cell_towers, keys written by the
                // providers; otherwise code 2 is returned and nothing is sent.
                if (!hasSignal(sendHolder)) {
                    LogUtils.d("error checkHolderHasSignal false");
                    LogFlusher.log("GearsLocator", "checkHolderHasSignal false");
                    return new MtLocation(emptyLocation, 2);
                }
                // The client id query parameter is the stored uuid, or defaultUserId if none was
                // saved; only the OkHttp branch uses this URI.
                uri =  "https://locate-service.example/locate/v2/sdk/loc?ci=" + prefs.getString("uuid", "defaultUserId");

                LogUtils.d("GearsLocator post URI: " + uri);
                String holderStr = sendHolder.toString();
                LogUtils.d("holder string length: " + holderStr.length());
                long reqEndTime = System.currentTimeMillis();
                long timeInterval = reqEndTime - reqsStartTime;
                LogUtils.d("GearsLocator post time interval is" + timeInterval);
                ListenerRegistry.getInstance().notifyListeners("type_compose_json_holder_time", timeInterval);

                byte[] postData = null;
                // encryptRequest returns null for an empty string or an encoding error, and a null
                // result makes both branches below send the plain body.
                if (encrypt) {
                    postData = encryptRequest(holderStr);
                }
                final byte[] finalPostData = postData;

                if (locatorApi != null) {
                    Call<ResponseBody> call;
                    if (encrypt && finalPostData != null) {
                        RequestBody rb = RequestBodyBuilder.build(finalPostData, "text/plain");
                        // Both Retrofit calls pass the uuid. The gzipped call gets the transformed
                        // bytes; the plain call gets the JSON string's bytes in the default
                        // charset.
                        call = locatorApi.sendWithGzipped(prefs.getString
                                ("uuid", "defaultUserId"), rb);
                    } else {
                        RequestBody rb = RequestBodyBuilder.build(holderStr.getBytes(), "text/plain");
                        call = locatorApi.sendWithPlain(prefs.getString
                                ("uuid", "defaultUserId"), rb);
                    }

                    Response<ResponseBody> response;
                    try {
                        long startTime = System.currentTimeMillis();
                        // execute is synchronous, so the task waits here for the reply; the
                        // round-trip time goes to listeners as type_network_time.
                        response = call.execute();
                        long endTime = System.currentTimeMillis();
                        long hairTime = endTime - startTime;
                        ListenerRegistry.getInstance().notifyListeners("type_network_time", hairTime);
                    } catch (SocketException e) {
                        // A SocketException returns code 10, any other failure returns code 3, and
                        // a non-2xx reply returns code 5.
                        LogUtils.d("GearsLocator http operator Hijack: " + e.getMessage());
                        LogFlusher.log("GearsLocator", "http operator hijack: " + e.getMessage());
                        ErrorReporter.report("retrofit socketException " +
                                e.getMessage());
                        return new MtLocation(emptyLocation, 10);
                    } catch (Throwable e) {
                        LogUtils.d("GearsLocator retrofit request error: " + e
                                .getMessage());
                        LogFlusher.log("GearsLocator", "retrofit request error: " + e
                                .getMessage());
                        ErrorReporter.report("retrofit request error " + e.getMessage());
                        return new MtLocation(emptyLocation, 3);
                    }
                    if(response.isSuccessful()) {
                        return parseHttpResponse(response);
                    } else {
                        LogUtils.d("GearsLocator retrofit response failed");
                        LogFlusher.log("GearsLocator", "retrofit response failed");
                        ErrorReporter.report("retrofit response fail " + response.message());
                        return new MtLocation(emptyLocation, 5);
                    }
                } else {

                    try {
                        Request httpRequest;
                        // Encrypted bodies are sent as octet-stream with gzipped=1 and encryptv=1;
                        // plain ones are sent as JSON with gzipped=0.
                        if (encrypt && finalPostData != null) {
                            MediaType mediaType = MediaType.parse("application/octet-stream");
                            httpRequest = new Request.Builder().url(uri).post(okhttp3.RequestBody.create
                                    (mediaType, finalPostData)).addHeader("gzipped",
                                    "1").addHeader("encryptv", "1").build();
                        } else {
                            MediaType mediaType = MediaType.parse("application/json");
                            httpRequest = new Request.Builder().url(uri).post(okhttp3.RequestBody.create
                                    (mediaType, holderStr)).addHeader("gzipped",
                                    "0").build();
                        }
                        long startTime = SystemClock.elapsedRealtime();
                        // The whole body is read as a string and handed to parseResponse.
                        okhttp3.Response response = httpClient.newCall(httpRequest).execute();
                        Location retLoc = parseResponse
                                (response.body().string());
                        LogUtils.d("this post cost time: " + (
                                SystemClock.elapsedRealtime() - startTime));
                        return retLoc;
                    } catch (SocketException e) {
                        LogUtils.d("GearsLocator http operator Hijack: "
                                + e.getMessage());
                        LogFlusher.log("GearsLocator", "http operator hijack: "
                                + e.getMessage());
                        ErrorReporter.report("socketException " + e.getMessage());
                        return new MtLocation(emptyLocation, 10);
                    } catch (Throwable e) {
                        requesting = false;
                        LogUtils.log(getClass(),e);
                        ErrorReporter.report("request error " + e.getMessage());
                        return new MtLocation(emptyLocation, 3);
                    }
                }
            }

            // Runs with the task's result. For a position that passes locCorrect, it adjusts
            // bearing, tags the extras, starts geohash and offline work and stores server
            // positions in the cache. Every result, good or error, then goes to LocationTracker
            // and notifyLocation, and requesting is cleared last.
            protected void handleLocation(Location loc) {
                if (LocationUtils.locCorrect(loc)) {
                    try {
                        locationStore.correctBearing(loc);
                    } catch (Throwable e) {
                        LogUtils.log(e);
                    }

                    try {
                        Bundle extras = loc.getExtras();
                        if (extras == null) {
                            extras = new Bundle();
                            loc.setExtras(extras);
                        }
                        extras.putInt("step", 1);
                        extras.putInt("type", 1);

                        // Cache hits arrive tagged db by getValidCachedLocation, so only new
                        // server positions get post.
                        if (TextUtils.isEmpty(extras.getString("from"))) {
                            extras.putString("from", "post");
                        }

                        // The filtered scan list and the connected network travel with the
                        // position in its extras.
                        extras.putParcelableArrayList("wifiInfo", (ArrayList<ScanResult>) locateInfo
                                .getWifiList());
                        extras.putParcelable("connectWifi", locateInfo.getWifiInfo());
                        ThreadPoolManager.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    LogUtils.d("GearsLocator addGeoHashFromGears");
                                    LocationUtils.addGeoHashFromGears(context, loc);
                                } catch (Throwable e) {
                                    LogUtils.log(getClass(),e);
                                }
                            }
                        });
                        // The first cell's radio type, or null when there are no cells, goes with
                        // the position to the offline data downloader.
                        if (useOffline) {
                            try {
                                String radioType = null;
                                List<CellInfo> cellInfos = locateInfo.getCellList();

                                if (cellInfos != null && cellInfos.size() != 0) {
                                    radioType = cellInfos.get(0).radioType;
                                }
                                LogUtils.d("GearsLocator OfflineDataDownloader onLocationGot start");
                                OfflineDataDownloader loader = OfflineDataDownloader.getInstance(context, httpClient);
                                loader.onLocationGot(loc, radioType);
                                LogUtils.d("GearsLocator OfflineDataDownloader onLocationGot end");
                            } catch (Throwable e) {
                                LogUtils.d("OfflineDataDownloader onLocationGot exception: " + e.getMessage());
                            }
                        }

                        //gears数据查询并落库
                        if (gearsInfoMap != null && cacheLoaded) {
                            synchronized (dbLock) {
                                long saveDbStartTime = System.currentTimeMillis();
                                // A cache hit never has a key here, because locate returns before
                                // cacheKey is set.
                                if (!TextUtils.isEmpty(cacheKey)) {
                                    ArrayList<CachedLocation> cachedSet = gearsInfoMap.get(cacheKey);
                                    // An entry is stored only when a snapshot exists and the
                                    // delivered position's provider is gears, the name
                                    // parseResponse gives to server coordinates.
                                    if (cachedSet != null && cachedInfo != null && loc != null && "gears".equalsIgnoreCase(loc.getProvider())) {
                                        cachedInfo.setLocation(loc);
                                        // A cell-only key keeps one entry: the list is emptied
                                        // before adding, so the newest position replaces the old
                                        // one, and getValidCachedLocation reads it as element 0.
                                        if (cacheKey.endsWith("CGI") && cachedSet.size() != 0) {
                                            cachedSet.clear();
                                            LogUtils.d("GearsInfo list clear");
                                        }
                                        cachedSet.add(cachedInfo);
                                        if (dbManager != null) {
                                            // The insert runs on the pool outside dbLock, after
                                            // this block has released it.
                                            ThreadPoolManager.getInstance().execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LogUtils.d("addInfo");
                                                    dbManager.insert(cachedInfo, cacheKey);
                                                }
                                            });
                                        }
                                    }
                                }
                                // Adds a cell-only entry built from the server's cgiCoord bundle,
                                // only when no list exists yet for that cell key; the entry has no
                                // Wi-Fi entries.
                                if (!TextUtils.isEmpty(pureCgiKey) && !gearsInfoMap.containsKey(pureCgiKey)) {
                                    Bundle locExtras = loc.getExtras();
                                    Bundle cgicoord = locExtras.getBundle("cgiCoord");
                                    if (locExtras != null && cgicoord != null) {
                                        ArrayList<CachedLocation> clist = gearsInfoMap.get(pureCgiKey);
                                        if (clist == null) {
                                            clist = new ArrayList<>();
                                            gearsInfoMap.put(pureCgiKey, clist);
                                        }
                                        Location cgiLoc = new Location("gears");
                                        cgiLoc.setLatitude(cgicoord.getDouble("lat"));
                                        cgiLoc.setLongitude(cgicoord.getDouble("lng"));
                                        cgiLoc.setAccuracy(cgicoord.getFloat("accuracy"));
                                        cgiLoc.setTime(System.currentTimeMillis());
                                        Bundle subextras = cgiLoc.getExtras();
                                        if (subextras == null) {
                                            subextras = new Bundle();
                                            cgiLoc.setExtras(subextras);
                                        }
                                        subextras.putInt("step", 1);
                                        subextras.putInt("type", 1);

                                        if (TextUtils.isEmpty(subextras.getString("from"))) {
                                            subextras.putString("from", "post");
                                        }

                                        // Passing a null Wi-Fi list gives an entry with an empty
                                        // Wi-Fi list.
                                        final CachedLocation pureCgiInfo = new CachedLocation(requestId,
                                                null, locateInfo.getCellList(), ScanResult.class);
                                        pureCgiInfo.setLocation(cgiLoc);

                                        if (clist != null && clist.size() > 50) {
                                            clist.clear();
                                            dbManager.delete(pureCgiKey);
                                        }
                                        clist.add(pureCgiInfo);
                                        gearsInfoMap.put(pureCgiKey, clist);

                                        if (dbManager != null) {
                                            ThreadPoolManager.getInstance().execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LogUtils.d("addPureGCInfo to db");
                                                    dbManager.insert(pureCgiInfo, pureCgiKey);
                                                }
                                            });
                                        }
                                        LogUtils.d("gearsInfoMap put pure cgi new key : " + pureCgiKey);
                                    }
                                }
                                long saveDbEndTime = System.currentTimeMillis();
                                long saveDbTime = saveDbEndTime - saveDbStartTime;
                                ListenerRegistry.getInstance().notifyListeners("type_save_db_time", saveDbTime);
                            }
                        }
                    } catch (Throwable e){
                        LogUtils.log(getClass(),e);
                    }
                }

                //添加到trackList中
                try {
                    // Every result reaches the tracker here, including error results.
                    LocationTracker.getInstance().add(loc);
                } catch (Throwable e) {
                    LogUtils.log(e);
                }

                // With offline mode on, applyOfflineLocation may swap the result for the offline
                // position before listeners see it.
                notifyLocation(useOffline ? applyOfflineLocation(loc, locateInfo) : loc);
                requesting = false;
            }
        }.execute();

        LogUtils.d("GearsLocator networkType:" + LocationUtils.getNetworkType(context));
    }

    /**
     * Offline positions are considered only for cell-only scans. The offline position wins when
     * the server result fails locCorrect, or when the two are less than 2000 m apart; otherwise
     * the server position is kept. Example: 1500 m apart returns the offline position, 2500 m
     * apart returns loc.
     */
    private Location applyOfflineLocation(Location loc, LocateInfo locateInfo) {
        // 如果有离线量则直接信任离线定位
        // 如果没有离线量则用当次定位
        List<CellInfo> cellInfos = locateInfo.getCellList();
        boolean canLocateOffline = cellInfos != null && cellInfos.size() != 0
                && !WifiInfoProvider.hasWifi(locateInfo);
        if (canLocateOffline) {
            Location offlineUserLocation = null;
            OfflineLocator locator = OfflineLocator.getInstance(context);
            offlineUserLocation = locator.locate(cellInfos, locateInfo
                    .getWifiList());
            if (offlineUserLocation != null) {
                // 选用离线量的位置，再检测与server定位是否在一定范围之内
                if (LocationUtils.locCorrect(loc)) {
                    double distance = LocationUtils
                            .meterDistanceBetweenPoints(loc.getLatitude(), loc
                                    .getLongitude(), offlineUserLocation
                                    .getLatitude(), offlineUserLocation
                                    .getLongitude());
                    if (distance < 2000.0) {
                        LogUtils.d("GearsLocator offlineUserLocation is used");
                        loc = offlineUserLocation;
                    }
                } else {
                    loc = offlineUserLocation;
                }
            }
        }
        return loc;
    }

    /**
     * Turns the server's JSON into a Location. Steps in order: update the token, stop on status 5
     * or 6, apply the ctrl flags from data.extras, then build the position from data.coords. Only
     * status 0 with coords returns a real position; every other outcome returns emptyLocation with
     * a code.
     */
    private Location parseResponse(String response) {
        try {
            LogUtils.d("response str is: " + response);
            final long startTime = System.currentTimeMillis();
            JSONObject res = new JSONObject(response);
            // When access_token is absent, the previous value is kept.
            accessToken = res.optString("access_token", accessToken);

            int statusCode = res.getInt("code");
            // These two status codes are passed straight through as the MtLocation code.
            if (statusCode == 5 || statusCode == 6) {
                LogFlusher.log("GearsLocator", "server error" + "response:" + response);
                ErrorReporter.report("server error or auth failed" + "statusCode: " + statusCode);
                return new MtLocation(emptyLocation, statusCode);
            }

            JSONObject resData = res.getJSONObject("data");
            // 获得坐标
            JSONObject coords = resData.has("coords") ? resData.getJSONObject("coords") : null;
            JSONObject resExtras = (resData.has("extras")) ? resData.optJSONObject("extras") : null;

            if (resExtras != null) {
                try {
                    String ctrl = resExtras.getString("ctrl");
                    if (!TextUtils.isEmpty(ctrl)) {
                        int len = ctrl.length();
                        // Flags are read by position from the end of ctrl, so a longer prefix does
                        // not shift them. In a 16-char string, chars 12-15 are the auto-locate
                        // interval in minutes, chars 8-11 the cache expiry in minutes, char 4 the
                        // collector switch, char 1 offline mode and char 0 system locate. The
                        // track flag at len-19 needs at least 19 chars; with fewer, its substring
                        // throws and is skipped.
                        if (len >= 16) {
                            int start = len - 4;
                            //autoloc时间间隔
                            try {
                                String intervalStr = ctrl.substring(start, len);
                                int interval = Integer.parseInt(intervalStr);
                                // Example: a string ending in 0005 gives 5 × 60 × 1000 = 300000
                                // ms. Non-digits throw and leave the interval unchanged.
                                long intervalMs = interval * 60 * 1000L;
                                autoLocTrigger.setInterval(intervalMs);
                                LogUtils.d("autoloc interval time:" + intervalMs);
                            } catch (Exception e) {
                                LogUtils.d("GearsLocator parse interval exception :" + e
                                        .getMessage());
                            }
                            //cache过期时间
                            start = len - 8;
                            int endIndex = len - 4;
                            try {
                                String overdueStr = ctrl.substring(start, endIndex);
                                int overdue = Integer.parseInt(overdueStr);
                                // Example: 0030 gives 1800000 ms, which is stored in LocatorPrefs
                                // so the next construction restores it; 0000 turns expiry off.
                                cacheOverdueMs = overdue * 60 * 1000L;
                                LocatorPrefs.getPreferences(context).edit().putLong("cache_overdue_time",
                                        cacheOverdueMs).apply();
                                LogUtils.d("GearsLocator cacheOverdue : " + cacheOverdueMs);
                            } catch (Exception e) {
                                LogUtils.d("GearsLocator parse cacheLocation overdue " +
                                        "exception :" + e.getMessage());
                            }
                            //是否上传安装列表标识
                            try {
                                start = len - 9;
                                endIndex = len - 8;
                                if (ctrl.substring(start, endIndex).equals("1")) {
                                }
                                LocatorPrefs.getPreferences(context).edit().putBoolean("is_upload_applist", true).apply();
                            } catch (Exception e) {
                                LogUtils.d("GearsLocator parse uploadAppList" + " exception :" +
                                        e.getMessage());
                            }

                            try {
                                int key = len - 12;
                                int endKey = len - 11;
                                boolean ctrlCollector = false;
                                // A 1 at len-12 enables the collector jar; any other character
                                // disables it and posts an unload to mHandler.
                                if (ctrl.substring(key, endKey).equals("1")) {
                                    ctrlCollector = true;
                                } else {
                                    ctrlCollector = false;
                                }
                                LocatorPrefs.getPreferences(context).edit().putBoolean("ctrl_enable_collector_jar", ctrlCollector).apply();
                                if (!ctrlCollector) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            CollectorJarManager.getInstance(context).unload(context);
                                        }
                                    });
                                }
                            } catch (Throwable e) {
                                LogUtils.log(getClass(),e);
                            }

                            //离线定位开关
                            try {
                                start = len - 15;
                                endIndex = len - 14;
                                String useOfflineStr = ctrl.substring(start, endIndex);
                                // Any value other than 1 turns offline mode off; the value is
                                // persisted for the next construction.
                                useOffline = useOfflineStr.equals("1");
                                prefs.edit().putBoolean("useOffline", useOffline).apply();
                            } catch (Throwable e) {
                                LogUtils.d("GearsLocator parse offline exception: " + e.getMessage());
                            }

                            //systemlocate开关
                            try {
                                start = len - 16;
                                endIndex = len - 15;
                                String useSystemLocateStr = ctrl.substring(start, endIndex);
                                boolean useSystemLocate = useSystemLocateStr.equals("1");

                                // The system-locate flag is only persisted here; nothing in this
                                // class reads it.
                                prefs.edit().putBoolean("useSystemLocate", useSystemLocate).apply();
                            } catch (Throwable e) {
                                LogUtils.d("GearsLocator parse systemLocate exception: " + e.getMessage());
                            }

                            //控制是否上传trackList
                            try {
                                start = len - 19;
                                endIndex = len - 18;
                                uploadTrackList = ctrl.substring(start, endIndex).equals("1");
                                prefs.edit().putBoolean("uploadTrackList", uploadTrackList).apply();
                            } catch (Throwable e) {
                                LogUtils.d("GearsLocator parse uploadTrackList exception :" + e.getMessage());
                            }
                            LogUtils.d("GearsLocator upload track list: " + uploadTrackList);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.d("GearsLocator parse ctrl exception: " + e.getMessage());
                }
            }

            if (coords != null) {
                Location location;
                location = new Location("gears");
                location.setLatitude(coords.getDouble("lat"));
                location.setLongitude(coords.getDouble("lng"));

                if (coords.has("altitude")) {
                    location.setAltitude(coords.optDouble("altitude"));
                }

                // Accuracy is truncated to an integer: 35.8 becomes 35.
                int accuracy = Double.valueOf(coords.getDouble("accuracy"))
                        .intValue();
                location.setAccuracy(accuracy);
                //用于管理缓存的过期时间，故不用服务器返回时间
                location.setTime(System.currentTimeMillis());
                Bundle bundle = new Bundle();
                // The extras copy the server's location id, the GPS-frame coordinates (0.0 when
                // absent) and optional fields; locationType is always mars.
                bundle.putString("locationID", resData.optString("locationID", ""));
                bundle.putString("locationType", "mars");
                bundle.putDouble("gpslat", coords.has("gpslat") ? coords.getDouble("gpslat") : 0.0);
                bundle.putDouble("gpslng", coords.has("gpslng") ? coords.getDouble("gpslng") : 0.0);
                bundle.putString("fromWhere", coords.has("fromWhere") ? coords.getString("fromWhere") : "");
                bundle.putInt("loctype", coords.has("loctype") ? coords.getInt("loctype") : 0);
                bundle.putBoolean("ismock", coords.has("ismock") ? coords.getBoolean("ismock") : false);
                LogUtils.d("Gears gps coordinates: " + bundle.getDouble("gpslat") + " " + bundle.getDouble("gpslng"));
                try {
                    // cgiCoords becomes the cgiCoord bundle, with radius stored as accuracy;
                    // handleLocation uses it to cache a cell-only entry.
                    JSONObject cgijson = resData.optJSONObject("cgiCoords");
                    if(cgijson != null) {
                        Bundle cgibundle = new Bundle();
                        cgibundle.putDouble("lng", cgijson.getDouble("lng"));
                        cgibundle.putDouble("lat", cgijson.getDouble("lat"));
                        cgibundle.putDouble("gpslng", cgijson.getDouble("gpslng"));
                        cgibundle.putDouble("gpslat", cgijson.getDouble("gpslat"));
                        cgibundle.putFloat("accuracy", (float)cgijson.getDouble("radius"));
                        bundle.putBundle("cgiCoord", cgibundle);
                    }
                } catch (Exception e) {
                    LogUtils.log(getClass(),e);
                }
                try {
                    // getJSONObject throws when address is missing; the catch only logs, so the
                    // position is returned without address fields.
                    JSONObject address = resData.getJSONObject("address");
                    if (address != null) {
                        bundle.putString("address", "country: " + address.optString("country", "")
                                + "province: " + address.optString("province", "")
                                + " district: " + address.optString("district", "")
                                + " city: " + address.optString("city", "")
                                + " detail: " + address.optString("detail", ""));
                        bundle.putString("country", address.optString("country", ""));
                        bundle.putString("province", address.optString("province", ""));
                        bundle.putString("district", address.optString("district", ""));
                        bundle.putString("city", address.optString("city", ""));
                        bundle.putString("detail", address.optString("detail", ""));
                        bundle.putString("adcode", address.optString("adcode", ""));
                    }
                } catch (Exception e) {
                    LogUtils.d("Gears Locator get address failed " + e.getMessage());
                }

                try {
                    // City ids default to -1 and fp to an empty string when absent.
                    bundle.putLong("cityid_mt", resData.optLong("cityid_mt", -1));
                    bundle.putLong("cityid_dp", resData.optLong("cityid_dp", -1));
                    bundle.putString("fp", resData.optString("fp", ""));
                } catch (Throwable e) {
                    LogUtils.log(getClass(),e);
                }
                try {
                    bundle.putString("indoors", resData.getString("indoors"));
                } catch (Exception e) {
                    LogUtils.d("Gears Locator get indoors failed " + e.getMessage());
                }
                try {
                    JSONObject mall = resData.getJSONObject("mall");
                    if (mall != null) {
                        bundle.putString("id", mall.optString("id", ""));
                        bundle.putString("idtype", mall.optString("idtype", ""));
                        bundle.putString("name", mall.optString("name", ""));
                        bundle.putString("weight", mall.optString("weight", ""));
                        bundle.putString("malltype", String.valueOf(mall.optInt("malltype".substring(4,8))));
                        bundle.putString("floor", mall.optString("floor", ""));
                    }
                } catch (Exception e) {
                    LogUtils.d("Gears Locator get mall info failed " + e.getMessage());
                }

                location.setExtras(bundle);
                // lastLocation takes the gpslat/gpslng extras, not the main coordinates, so a
                // reply without them stores 0.0, 0.0.
                if (statusCode == 0) {
                    if (lastLocation == null) {
                        lastLocation = new LastLocation(bundle.getDouble("gpslat"),
                                bundle.getDouble("gpslng"),
                                location.getAccuracy(),
                                location.getTime());
                    } else {
                        lastLocation.accuracy = location.getAccuracy();
                        lastLocation.latitude = bundle.getDouble("gpslat");
                        lastLocation.longitude = bundle.getDouble("gpslng");
                        lastLocation.time = location.getTime();
                    }
                    LogUtils.d("lastloc.lat: " + lastLocation.latitude + " lastloc.lon: " + lastLocation.longitude
                    + " lastloc.accu: " + lastLocation.accuracy + " lastloc.age: " + lastLocation.time);
                    long endTime = System.currentTimeMillis();
                    long timeInterval = endTime - startTime;
                    ListenerRegistry.getInstance().notifyListeners("type_json_parse_time", timeInterval);
                    return new MtLocation(location, statusCode);
                }
            }
        } catch (JSONException e) {
            // A malformed reply returns code 4. If the text still parses and has error.code 400,
            // requesting is cleared and message 3 asks mHandler for a new request without
            // encryption.
            LogUtils.d("Gears Locator handle response JsonException : " + e.getMessage());
            LogFlusher.log("GearsLocator", "handle response JsonException: " + e.getMessage() + "response:" + response);
            ErrorReporter.report("handle response JsonException" + e.getMessage() + response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject error = jsonObject.getJSONObject("error");
                int code = error.getInt("code");
                if (code == 400) {
                    LogFlusher.log("GearsLocator", "decode error response:" + response);
                    requesting = false;
                    mHandler.sendEmptyMessage(3);
                }
            } catch (Exception e1) {
                LogFlusher.log("GearsLocator", "handle response JsonException: " + e1.getMessage());
                LogUtils.d("Gears handle JSONException exception: " + e1.getMessage() + "response:" + response);
            }
            return new MtLocation(emptyLocation, 4);
        } catch (Throwable e) {
            // Any other error while parsing returns code 7.
            LogUtils.d("Gears Locator handle response exception " + e.getMessage());
            LogFlusher.log("GearsLocator", "handle response exception: " + e.getMessage() + "response:" + response);
            ErrorReporter.report("handle response error" + e.getMessage() + response);
            return new MtLocation(emptyLocation, 7);
        }
        // Reached when coords are missing or when the status is not 0, 5 or 6; returns code 5.
        LogFlusher.log("GearsLocator", "server error" + "response:" + response);
        return new MtLocation(emptyLocation, 5);
    }

    private boolean hasSignal(JSONObject holder) {
        if (holder != null
                && (holder.has("mmacssid") || holder.has("wifi_towers") || holder.has("cell_towers")))
            return true;
        return false;
    }

    /**
     * Reads the Retrofit body as text and reuses parseResponse, so both transport branches share
     * the same parsing.
     */
    private Location parseHttpResponse(Response<ResponseBody> response) {
        String resStr = response.body().string();
        return parseResponse(resStr);
    }

    /**
     * Each UTF-8 byte is bitwise inverted and XORed with 0x7f, then the whole array is gzipped.
     * Example: 'a' is 0x61, ~0x61 is 0x9E, and 0x9E ^ 0x7f is 0xE1. An empty string or an encoding
     * failure returns null, and the body then goes unencrypted.
     */
    private byte[] encryptRequest(String postRequestStr) {
        byte[] postData = null;

        if (!TextUtils.isEmpty(postRequestStr)) {
            byte[] bytes;
            try {
                bytes = postRequestStr.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtils.d("encryptRequestStr exception: " + e.getMessage());
                return postData;
            }
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) (((byte) (~bytes[i])) ^ 0x7f);
            }
            postData = CryptoUtils.gzip(bytes);
        }
        return postData;
    }

    /**
     * Generates a random UUID on the first call and persists it; later calls find it and do
     * nothing. A failure reports code 8.
     */
    private void ensureUuid(SharedPreferences prefs) {
        String uuid = prefs.getString("uuid", "");

        // 如果UUID为空则本地生成
        if (TextUtils.isEmpty(uuid)) {
            try {
                uuid = UUID.randomUUID().toString();
                LogUtils.d("uuid has been generated: " + uuid);
                prefs.edit().putString("uuid", uuid).apply();
            } catch (Exception e) {
                LogUtils.log(getClass(),e);
                LogFlusher.log("GearsLocator", "init UUid exception: " + e.getMessage());
                notifyLocation(new MtLocation(emptyLocation, 8));
            }
        }
    }

    /**
     * Clears every fingerprint, in memory and in the database, once more than 50 keys exist: 51
     * keys trigger it, 50 do not. It is synchronized on this in addition to the dbLock its caller
     * holds.
     */
    final synchronized void trimCacheIfNeeded() {
        if (cacheLoaded) {
            if (gearsInfoMap.size() > 50) {
                clearCache();
            }
        }
    }

    private void clearCache() {
        gearsInfoMap.clear();
        dbManager.clear();
    }

    /**
     * Looks up the current snapshot's key. With a valid cell, a CGI key returns its single entry
     * if fresh, and a MIX key searches for a Wi-Fi match; without a valid cell, only a WIFI key is
     * searched. Expired or incorrect entries are deleted from memory and the database, and a hit
     * is restamped with the current time and tagged db.
     */
    private Location getValidCachedLocation(LocateInfo dataHolderInfo) {
        Location location = null;

        if (!cacheLoaded) {
            LogUtils.d("GearsLocator getValidCachedLocation is null");
            return null;
        }

        boolean hasWifiInfo = WifiInfoProvider.hasWifi(dataHolderInfo);
        ArrayList<CachedLocation> cachedSet = null;
        List<CellInfo> cellInfos = dataHolderInfo.getCellList();
        String key = buildCacheKey(hasWifiInfo, cellInfos, dataHolderInfo);
        LogUtils.d("Gears getValidCachedLocation key: " + key);

        if (cellInfoProvider.hasValidCell(cellInfos)) {
            if (!gearsInfoMap.isEmpty() && gearsInfoMap.containsKey(key)) {
                cachedSet = gearsInfoMap.get(key);
                if (key.endsWith("CGI")) {
                    LogUtils.d("Gears pure cell Location");
                    if (cachedSet == null || cachedSet.size() == 0) {
                        location = null;
                    } else {
                        CachedLocation gCacheLocation = cachedSet.get(0);
                        if (gCacheLocation == null) {
                            return null;
                        }
                        Location loc = gCacheLocation.getLocation();
                        // Example with a 1800000 ms expiry: an entry stamped 1900000 ms ago is
                        // dropped, and one stamped 600000 ms ago is returned. With expiry 0, age
                        // is ignored.
                        if (loc == null || (cacheOverdueMs != 0 && System.currentTimeMillis() - loc.getTime() > cacheOverdueMs)) {
                            cachedSet.clear();
                            dbManager.delete(key);
                            location = null;
                        } else {
                            location = loc;
                        }
                    }
                } else if (key.endsWith("MIX")) {
                    LogUtils.d("Gears mix Location");
                    location = getValidWifiCacheLocation(cachedSet, dataHolderInfo);
                }
            } else {
                if (gearsInfoMap.isEmpty()) {
                    LogUtils.d("gearsinfoMap is empty");
                }
                if (!gearsInfoMap.containsKey(key)) {
                    LogUtils.d("gearsInfoMap not contain key: " + key);
                }
            }
        } else if (hasWifiInfo && !gearsInfoMap.isEmpty()) {
            if (gearsInfoMap.containsKey(key)) {
                cachedSet = gearsInfoMap.get(key);
                if (key.endsWith("WIFI")) {
                    LogUtils.d("Gears pure wifi Location");
                    location = getValidWifiCacheLocation(cachedSet, dataHolderInfo);
                }
            }
        }

        //最后配合纠偏算法进行判断，如果非法则直接清理并置空
        if (location != null && !LocationUtils.locCorrect(location) && cachedSet != null && dbManager != null) {
            cachedSet.clear();
            dbManager.delete(key);
            location = null;
        }

        if (location != null) {
            // Restamped with the current time, so listeners see it with the time it was served.
            location.setTime(System.currentTimeMillis());
            Bundle extras = location.getExtras();
            if (extras != null) {
                extras.putString("from", "db");
                extras.putParcelableArrayList("wifiInfo", (ArrayList<ScanResult>) dataHolderInfo.getWifiList());
                extras.putParcelable("connectWifi", dataHolderInfo.getWifiInfo());
            }
        }

        //判断缓存时效，过期则不用
        if (cacheOverdueMs != 0 && location != null) {
            return (System.currentTimeMillis() - location.getTime() > cacheOverdueMs || !LocationUtils.locCorrect
                    (location)) ? null : location;
        }
        return location;
    }

    /**
     * Fingerprint key. With a valid cell it is psc#rnc# followed by lac#cid# for GSM or
     * sid#nid#bsid# for CDMA, ending in MIX when Wi-Fi is present and CGI when not; without a
     * valid cell it is WIFI or empty. Example: psc 0, rnc 0, GSM lac 4100 and cid 12345 with Wi-Fi
     * gives 0#0#4100#12345#MIX.
     */
    private String buildCacheKey(boolean hasWifiInfo, List<CellInfo> cellInfos, LocateInfo dataHolderInfo) {
        StringBuilder sb = new StringBuilder();

        if (cellInfoProvider.hasValidCell(cellInfos)) {
            CellLocation cellLocation = null;
            try {
                if (cellInfos != null && cellInfos.size() != 0) {
                    CellInfo cellInfo = cellInfos.get(0);
                    // Only the first cell decides the key. Radio types other than gsm and cdma add
                    // no cell fields, leaving only psc, rnc and the suffix.
                    if ("gsm".equals(cellInfo.radioType)) {
                        cellLocation = new GsmCellLocation();
                        ((GsmCellLocation) cellLocation).setLacAndCid((int) cellInfo.lac, (int) cellInfo.cid);
                    } else if ("cdma".equals(cellInfo.radioType)) {
                        cellLocation = new CdmaCellLocation();
                        ((CdmaCellLocation) cellLocation).setCellLocationData((int) cellInfo.baseStationId, 0, 0, (int) cellInfo.systemId, (int) cellInfo.networkId);
                    }
                }
            } catch (Exception e) {
                // If building the cell location throws, the key is just MIX or CGI, shared by
                // every such case.
                LogUtils.d("get cellLocation exception: " + e.getMessage());
                sb.append(hasWifiInfo ? "MIX" : "CGI");
                return sb.toString();
            }

            if (cellLocation == null) {
                LogUtils.d("cellLocation is null");
            }

            String[] cellIds;
            String psc = "0";
            String rnc = "0";
            try {
                // Any failure while reading the ids resets psc to 0 and leaves rnc at 0, also when
                // index 0 was already read.
                cellIds = dataHolderInfo.getCellIds();
                psc = cellIds[0];
                rnc = cellIds[1];
            } catch (Exception e) {
                psc = "0";
            }

            sb.append(psc).append("#");
            sb.append(rnc).append("#");

            if (cellLocation instanceof GsmCellLocation) {
                sb.append(((GsmCellLocation) cellLocation).getLac()).append("#");
                sb.append(((GsmCellLocation) cellLocation).getCid()).append("#");
            }

            if (cellLocation instanceof CdmaCellLocation) {
                sb.append(((CdmaCellLocation) cellLocation).getSystemId()).append("#");
                sb.append(((CdmaCellLocation) cellLocation).getNetworkId()).append("#");
                sb.append(((CdmaCellLocation) cellLocation).getBaseStationId()).append("#");
            }

            sb.append(hasWifiInfo ? "MIX" : "CGI");
        } else {
            sb.append(hasWifiInfo ? "WIFI" : "");
        }

        return sb.toString();
    }

    /**
     * Walks the entries in insertion order and returns the first one that isWifiChanged judges
     * unchanged against the current filtered scan and that is within the expiry. Matching but
     * expired entries are removed from the list only, not from the database. Returns null for a
     * null or empty list, or when nothing matches.
     */
    private Location getValidWifiCacheLocation(ArrayList<CachedLocation> cachedSet, LocateInfo dataHolderInfo) {
        if (cachedSet == null || cachedSet.size() == 0) {
            return null;
        }

        Iterator<CachedLocation> it = cachedSet.iterator();

        while (it.hasNext()) {
            CachedLocation item = it.next();
            if (item != null) {
                List<CachedLocation.WifiEntry> currentSSids = item.getWifiEntries();
                boolean bf = WifiInfoProvider.isWifiChanged(currentSSids, dataHolderInfo.getWifiList());
                if (!bf) {
                    LogUtils.d("Gears wifi similar " + item.getRequestId());
                    Location gLoc = item.getLocation();
                    if (currentSSids != null && (cacheOverdueMs == 0 || System.currentTimeMillis() - gLoc.getTime() <= cacheOverdueMs)) {
                        return item.getLocation();
                    } else {
                        LogUtils.d("getValidWifiCacheLocation cacheOverdue : " + cacheOverdueMs);
                        it.remove();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Each source is read in its own try, so a failing provider leaves only its own field null or
     * false while the others are filled.
     */
    LocateInfo buildLocateInfo() {
        LocateInfo locateInfo = new LocateInfo();
        try {
            locateInfo.cellList = cellInfoProvider.getCellInfos();
        }catch (Throwable e) {
            LogUtils.log(e);
        }
        try {
            locateInfo.rawWifiList = wifiInfoProvider.getScanResults();
        }catch (Throwable e) {
            LogUtils.log(e);
        }
        try {
            locateInfo.cellIds = cellInfoProvider.getCellIds();
        }catch (Throwable e) {
            LogUtils.log(e);
        }
        try {
            locateInfo.wifiInfo = wifiInfoProvider.getConnectionInfo();
        }catch (Throwable e) {
            LogUtils.log(e);
        }
        try {
            locateInfo.wifiScanFailed = wifiInfoProvider.isScanFailed();
        }catch (Throwable e) {
            LogUtils.log(e);
        }

        return locateInfo;
    }

    /**
     * Snapshot of one request's radio data; wifiList is derived lazily from rawWifiList.
     */
    public static class LocateInfo {
        private String[] cellIds;
        private List<ScanResult> wifiList;
        private List<ScanResult> rawWifiList;
        private List<CellInfo> cellList;
        private WifiInfo wifiInfo;
        private boolean wifiScanFailed;

        public List<ScanResult> getRawWifiList() {
            return rawWifiList;
        }

        public List<CellInfo> getCellList() {
            return cellList;
        }

        public String[] getCellIds() {
            return cellIds;
        }

        /**
         * The filtered list is built on first use and kept. With no raw results it stays null and
         * null is returned.
         */
        public List<ScanResult> getWifiList() {
            if (wifiList != null) {
                return wifiList;
            }

            if (rawWifiList != null && !rawWifiList.isEmpty()) {
                wifiList = WifiInfoProvider.filterScanResults(rawWifiList);
            }
            return wifiList;
        }

        public WifiInfo getWifiInfo() {
            return wifiInfo;
        }

        public boolean isWifiScanFailed() {
            return wifiScanFailed;
        }
    }

    /**
     * Listens for Wi-Fi state, network state and connectivity broadcasts. Only a connectivity
     * broadcast that reports a connected, available Wi-Fi or mobile network leads to notifyChange.
     */
    public class NetworkChangeTrigger {
        private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver();
        private IntentFilter changeFilter = new IntentFilter();
        private Context context;
        private String logTag = "NetworkChangeTrigger ";


        public NetworkChangeTrigger(Context context) {
            changeFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            changeFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            changeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            this.context = context;
        }

        public void start() {
            LogUtils.d(logTag + "onStart");
            try {
                context.registerReceiver(connectivityReceiver, changeFilter);
            } catch (Throwable e) {
                LogUtils.log(e);
            }
        }

        public void stop() {
            LogUtils.d(logTag + "onstop");
            // Android throws when unregistering a receiver that is not registered; the catch lets
            // onStop carry on.
            try {
                context.unregisterReceiver(connectivityReceiver);
            } catch (Throwable e) {
                LogUtils.log(e);
            }
        }

        private class ConnectivityReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, final Intent intent) {
                // The intent is handled on BackgroundExecutor, off the broadcast thread.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                            if (networkInfo != null && NetworkInfo.State.CONNECTED == networkInfo.getState() &&
                                    networkInfo.isAvailable()) {
                                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() ==
                                        ConnectivityManager.TYPE_MOBILE) {
                                    LogUtils.d(logTag + "CONNECTIVITY_ACTION notifyChange");
                                    notifyChange(true);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Wraps a RepeatTask that calls requestLocation with isAutoLocate true, which bypasses both
     * tryCount and the requesting check in notifyChange.
     */
    public class AutoLocTrigger {

        /**
         * Default period 3 × 60 × 1000 = 180000 ms, used until a ctrl string sets another.
         */
        private long intervalMs = 3*60*1000;
        private RepeatTask timer;

        public AutoLocTrigger() {
            timer = new RepeatTask();
            timer.setInterval(intervalMs).setTask(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("AutoLocTrigger run post");
                    requestLocation(true, true, false);
                }
            });

        }

        public void start() {
            LogUtils.d("AutoLocTrigger start");
            timer.start();
        }

        public void setInterval(long interval) {
            LogUtils.d("AutoLocTrigger setinterval" + interval);
            timer.setInterval(interval);
        }
    }

    /**
     * Cache entry holding the request id, a copy of the Wi-Fi entries seen at request time, the
     * cell list, and the server position once the reply arrives.
     */
    public static class CachedLocation {
        private int requestId = 0;
        private List<WifiEntry> wifiEntries;
        private List<CellInfo> cellInfos;
        private Location location;

        /**
         * entryClass says how to read wifiList: ScanResult items are converted with
         * ScanResultHelper.getKey as the key, and WifiEntry items are copied field by field. Any
         * other class, or a null list, gives an empty Wi-Fi list. The cell list is kept by
         * reference.
         */
        public <T> CachedLocation(int requestId, List<T> wifiList, List<CellInfo> cellInfos, Class entryClass) {
            this.requestId = requestId;
            this.wifiEntries = new ArrayList<WifiEntry>();
            if (ScanResult.class == entryClass && wifiList != null) {
                for (T wifi : wifiList) {
                    String key = ScanResultHelper.getKey((ScanResult) wifi);
                    this.wifiEntries.add(new WifiEntry(key, ((ScanResult) wifi).BSSID, ((ScanResult) wifi).capabilities, ((ScanResult) wifi).level, ((ScanResult) wifi).frequency));
                }
            }

            if (WifiEntry.class == entryClass && wifiList != null) {
                for (T wifi : wifiList) {
                    this.wifiEntries.add(new WifiEntry(((WifiEntry) wifi).key, ((WifiEntry) wifi).bssid, ((WifiEntry) wifi).capabilities, ((WifiEntry) wifi).level, ((WifiEntry) wifi).frequency));
                }
            }
            this.cellInfos = cellInfos;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        public Location getLocation() {
            return this.location;
        }

        public int getRequestId() {
            return this.requestId;
        }

        public List<WifiEntry> getWifiEntries() {
            return wifiEntries;
        }

        public List<CellInfo> getCellInfos() {
            return cellInfos;
        }

        /**
         * One access point as stored in the cache and compared by isWifiChanged.
         */
        public static class WifiEntry {
            public String key;
            public String capabilities;
            public String bssid;
            public int level;
            public int frequency;

            public WifiEntry(String key, String bssid, String capabilities, int level, int frequency) {
                this.key = key;
                this.bssid = bssid;
                this.capabilities = capabilities;
                this.level = level;
                this.frequency = frequency;
            }
        }
    }

    /**
     * Holds the locator through a WeakReference so pending messages do not keep it alive; once it
     * has been collected, messages are ignored.
     */
    static class LocatorHandler extends Handler {
        WeakReference<GearsLocator> outer;

        LocatorHandler(GearsLocator gearsLocator) {
            outer = new WeakReference<GearsLocator>(gearsLocator);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final GearsLocator outerMan = outer.get();
            if (outerMan == null) {
                LogUtils.d("GearsLocator is null");
                return;
            }
            if (msg.what == 0) {
                outerMan.startWifiScan();
            } else if (msg.what == 3) {
                outerMan.notifyChange(false);
                LogUtils.d("decode error notifyChange");
            }
        }
    }

    /**
     * Service-state and cell-location changes each call notifyChange; signal changes only log.
     */
    private class PhoneStateMonitor extends PhoneStateListener {
        // 获取ServiceState
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);
            LogUtils.d("serviceStateChanged notifyChange");
            notifyChange(true);
        }

        // 获取CellLocation
        @Override
        public void onCellLocationChanged(CellLocation location) {
            super.onCellLocationChanged(location);
            LogUtils.d("cellLocationChanged notifyChange");
            notifyChange(true);
        }

        // 获取Signal
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            LogUtils.d("signalStrengthChanged");
        }
    }

    /**
     * Reference position for the movement check in onLocation; onProviderEvent clears it.
     */
    private Location lastGpsLocation = null;
    /**
     * elapsedRealtime of the last GPS-driven trigger, used for the 10 s gap in onLocation.
     */
    private long lastGpsTime = 0;

    /**
     * Mutable holder that parseResponse updates in place after each status-0 reply.
     */
    class LastLocation {
        double latitude;
        double longitude;
        double accuracy;
        long time;

        public LastLocation(double lat, double lon, double accu, long time) {
            this.latitude = lat;
            this.longitude = lon;
            this.accuracy = accu;
            this.time = time;
        }
    }

    // wifi扫描结果的广播接收
    private BroadcastReceiver wifiResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Work moves to BackgroundExecutor. Both scan results and Wi-Fi state changes lead to
            // notifyChange, and only scan results refresh the provider's list first.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                        LogUtils.d("GearsLocatorintent or its action is null");
                        return;
                    }

                    if (!WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent
                            .getAction())
                            && !WifiManager.WIFI_STATE_CHANGED_ACTION
                            .equals(intent.getAction())) {
                        LogUtils.d("GearsLocatoraction content is :" + intent.getAction());
                    } else {
                        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent
                                .getAction())) {
                            LogUtils.d("GearsLocator wifi scan result available new");
                            // The refresh happens before notifyChange, so a request started below
                            // is built from the new scan.
                            wifiInfoProvider.refreshScanResults();
                        } else {
                            LogUtils.d("GearsLocator wifi state change");
                        }
                        LogUtils.d("wifi result got notifyChange");
                        notifyChange(true);
                    }
                }
            });

        }
    };
}
