/*
 * Builds the pieces that enrich, filter and serialize analytics events, and tracks the analytics
 * session. LaunchInterceptor drives the session: onStart decides from the launching intent and the
 * last quit time whether to start a new session, and onQuit records the quit time. Session id,
 * launch source and push id are kept in static BaseConfig fields and the "status" preferences so
 * that they survive a restart. The other interceptors each add one group of fields to an outgoing
 * data map, and the listeners react to each logged event. LaunchInterceptor and the city and user
 * interceptors all read the same AnalyseInfos object.
 */
package com.meituan.android.base.analyse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.meituan.android.base.BaseConfig;
import com.meituan.android.base.SessionObserver;
import com.meituan.android.base.abtestsupport.AbTestManager;
import com.meituan.android.base.util.NetworkUtils2;
import com.meituan.android.common.analyse.MtAnalyzer;
import com.meituan.android.common.analyse.mtanalyse.Analyzer;
import com.meituan.android.common.analyse.mtanalyse.EventListener;
import com.meituan.android.common.analyse.mtanalyse.StartQuitEventListener;
import com.meituan.android.common.analyse.mtanalyse.dao.Event;
import com.meituan.android.common.analyse.mtanalyse.interfaces.AnalyseInterceptor;
import com.meituan.android.common.analyse.mtanalyse.interfaces.JsonSerializer;
import com.meituan.android.common.analyse.mtanalyse.interfaces.ReportStrategy;
import com.meituan.android.common.fingerprint.FingerprintManager;
import com.meituan.android.singleton.RawCallFactoryHolder;
import com.sankuai.android.spawn.locate.CellWifiCollector;
import com.sankuai.meituan.model.GsonProvider;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MeituanAnalyzerFactory implements Analyzer.AnalyzerFactory {
    public static class LaunchInterceptor implements StartQuitEventListener, AnalyseInterceptor {
        /**
         * 30 * 60 * 1000 = 1,800,000 ms, the longest gap between a quit and the next start that
         * still reuses the old session.
         */
        private static final long SESSION_VALIDITY = 30 * 60 * 1000;//30分钟
        private static final String KEY_MSID = "msid";
        private static final String KEY_LCH = "lch";
        private static final String KEY_PUSHID = "pushid";
        private static final String KEY_LAST_QUIT_TIME = "lastQuitTime";
        private final Context context;
        private final SharedPreferences statusPreferences;
        private final AnalyseInfos analyseInfos;
        private final FingerprintManager fingerprintManager;
        private long lastQuitTime;
        private ArrayList<SessionObserver> observers = new ArrayList<>();

        /**
         * Loads the saved state and writes it into static BaseConfig fields, so building this
         * object changes global state. With nothing saved, the defaults are pushId "", launch
         * "group", sessionId "" and lastQuitTime 0.
         */
        public LaunchInterceptor(FingerprintManager fingerprintManager, Context context, final AnalyseInfos analyseInfos) {
            this.fingerprintManager = fingerprintManager;
            this.statusPreferences = context.getSharedPreferences("status", Context.MODE_PRIVATE);
            this.analyseInfos = analyseInfos;
            this.context = context;
            //初始化analyseInfos
            BaseConfig.pushId = statusPreferences.getString(KEY_PUSHID, "");
            BaseConfig.launch = statusPreferences.getString(KEY_LCH, "group");
            analyseInfos.sessionId = statusPreferences.getString(KEY_MSID, "");
            lastQuitTime = statusPreferences.getLong(KEY_LAST_QUIT_TIME, 0);
        }

        /**
         * The list is locked, and the contains check stops one observer from being added twice, so
         * each observer is told once per session change.
         */
        public void register(SessionObserver observer) {
            synchronized (this.observers) {
                if (!this.observers.contains(observer)) {
                    this.observers.add(observer);
                }
            }
        }

        /**
         * A null observer is ignored. indexOf matches by equals, and register allows no
         * duplicates, so at most one entry is removed.
         */
        public void unregister(SessionObserver observer) {
            if (observer != null) {
                synchronized (this.observers) {
                    int index = this.observers.indexOf(observer);
                    if (index != -1) {
                        this.observers.remove(index);
                    }
                }
            }
        }

        /**
         * The lock is held while the callbacks run, and a for-each loop over an ArrayList throws
         * if the list changes during the loop. So an observer must not call register or unregister
         * from inside onSessionChanged.
         */
        private void notifySessionChanged() {
            synchronized (this.observers) {
                for (SessionObserver observer : this.observers) {
                    observer.onSessionChanged();
                }
            }
        }

        public final String getSessionId() {
            return analyseInfos.sessionId;
        }

        @Override
        public void process(Map<String, Object> datas) {
            datas.put(KEY_LCH, BaseConfig.launch);
            datas.put(KEY_PUSHID, BaseConfig.pushId);
            datas.put(KEY_MSID, analyseInfos.sessionId);
            String fingerPrint = fingerprintManager.fingerprint();
            if (!TextUtils.isEmpty(fingerPrint)) {
                datas.put("fingerprint", fingerPrint);
            }
        }

        @Override
        public void onStart(Event event, Activity activity) {
            //判断是否是被其他app启动
            boolean fromLch;
            try {
                fromLch = analyseLch(activity.getIntent());
            } catch (Exception e) {
                // If the intent cannot be read, this counts as a launch without lch, so the
                // launch source is reset whenever a new session starts.
                fromLch = false;
            }
            // If the app has never quit, lastQuitTime is 0, so now minus 0 is far above the limit
            // and the first start always opens a new session.
            boolean isValid = isMsidValid();
            // A launch carrying lch starts a new session even when the old one has not expired. An
            // expired session without lch also clears the launch source to "group", so a push or
            // link source does not carry over into the new session.
            if (fromLch || !isValid) {
                //重置msid,上报launch
                if (!fromLch) {
                    BaseConfig.launch = "group";
                    BaseConfig.pushId = "";
                    applyEditor(statusPreferences.edit().putString(KEY_LCH, BaseConfig.launch).putString(KEY_PUSHID, BaseConfig.pushId));
                }
                startNewSession();
            }
        }

        @Override
        public void onQuit(Event event, Activity activity) {
            // Kept in memory and in the preferences, so the session check in onStart also works
            // after the process restarts.
            lastQuitTime = System.currentTimeMillis();
            //上次退出时间
            applyEditor(statusPreferences.edit().putLong(KEY_LAST_QUIT_TIME, lastQuitTime));
        }

        private boolean isMsidValid() {
            // sessionId is never null after the constructor, since it defaults to "". In practice
            // only the time gap decides validity.
            return analyseInfos.sessionId != null && System.currentTimeMillis() - lastQuitTime <= SESSION_VALIDITY;
        }

        private void startNewSession() {
            // The id is the device id followed by the current millis. For example, device id "abc"
            // at 123 ms gives "abc123".
            analyseInfos.sessionId = BaseConfig.deviceId + System.currentTimeMillis();
            applyEditor(statusPreferences.edit().putString(KEY_MSID, analyseInfos.sessionId));
            // The order is to save the id, report the launch, then notify observers, so observers
            // that read getSessionId see the new id.
            launchReport();
            notifySessionChanged();
            // The A/B strategy request is skipped only when cityId is exactly -1. A cityId of 0
            // still sends a request.
            if (analyseInfos.cityId != -1) {
                RawCall.Factory rawCallFactory = RawCallFactoryHolder.getFactory("okhttp");
                AbTestManager.getInstance(context.getApplicationContext())
                        .setCallFactory(rawCallFactory)
                        .requestStrategies(analyseInfos.cityId, BaseConfig.uuid);
            }
        }

        private void launchReport() {
            HashMap<String, Object> launchErrorTraceParams = new HashMap<>();
            // dtk is sent only when a push token exists.
            if (!TextUtils.isEmpty(BaseConfig.pushToken)) {
                launchErrorTraceParams.put("dtk", BaseConfig.pushToken);
            }

            try {
                // The ps flag needs API 19 or higher and is 7 when notifications are enabled,
                // otherwise 0. Any exception is only printed, so the launch report is still sent.
                if (Build.VERSION.SDK_INT >= 19) {
                    boolean ps = NotificationManagerCompat.from(context).areNotificationsEnabled();
                    launchErrorTraceParams.put("ps", ps ? 7 : 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Fixed values, sent on every launch report.
            launchErrorTraceParams.put("pts", 32767);
            launchErrorTraceParams.put("pt", 560);
            com.meituan.android.common.analyse.MtAnalyzer.getInstance().launchReport(launchErrorTraceParams);
            com.meituan.android.common.analyse.MtAnalyzer.getInstance().logEvent("launch", null);
        }

        private boolean analyseLch(Intent intent) {
            // Activities reopened from recents carry the old intent, and reading its lch again
            // would start a duplicate session.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) { //避免重复生成session
                return false;
            }
            try {
                // The "analysed" extra is set lower down, so an intent counts as an external
                // launch only once even if onStart sees it again.
                if (intent.getBooleanExtra("analysed", false)) {
                    return false;
                }
            } catch (Exception e) {
                //ignored
            }
            Uri uri = intent.getData();
            if (uri == null || uri.getQueryParameter(KEY_LCH) == null) {
                return false;
            }

            BaseConfig.launch = uri.getQueryParameter(KEY_LCH);
            // A pushid is kept only when lch is "push". For example, "?lch=push&pushid=9" gives
            // push id "9", while "?lch=share&pushid=9" gives "".
            BaseConfig.pushId = ("push".equals(BaseConfig.launch) && uri.getQueryParameter(KEY_PUSHID) != null) ? uri.getQueryParameter(KEY_PUSHID) : "";
            // The source is saved before the intent is marked. If the marking fails, the method
            // returns false, but the new launch values stay saved and in BaseConfig.
            applyEditor(statusPreferences.edit().putString(KEY_LCH, BaseConfig.launch).putString(KEY_PUSHID, BaseConfig.pushId));
            try {
                intent.putExtra("analysed", true);
            } catch (Exception ignored) {
                return false;
            }
            return true;
        }
    }

    static class DebugEventListener implements EventListener {

        private SharedPreferences preferences;

        DebugEventListener(Context context) {
            preferences = context.getSharedPreferences("devmode", Context.MODE_PRIVATE);
        }

        @Override
        public void onEventLogged(Event event) {
            // The flag is read on every event, so turning devmode on or off takes effect without a
            // restart.
            if (preferences.getBoolean("devmode", false)) {
                roboguice.util.a.a("Analyse", "Event logged: " + String.format("name:%s  id:%d   val:%s", event.getNm(), event.getId(), event.getVal()));
            }
        }
    }

    static class DeviceInfoInterceptor implements AnalyseInterceptor {
        private final String android_id;

        /**
         * The Android ID is read once here. It becomes "" when there is no content resolver or
         * when the lookup throws, so process never has to handle a failure.
         */
        public DeviceInfoInterceptor(Context context) {
            String androidId;
            try {
                ContentResolver cr = context.getApplicationContext().getContentResolver();
                if (cr != null) {
                    androidId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
                } else {
                    androidId = "";
                }
            } catch (Exception ignored) {
                androidId = "";
            }
            android_id = androidId;
        }

        @Override
        public void process(Map<String, Object> datas) {
            datas.put("mac", BaseConfig.mac);
            datas.put("iccid", BaseConfig.iccid);
            datas.put("imsi", BaseConfig.imsi);
            datas.put("android_id", android_id);
            datas.put("serial_number", Build.SERIAL);
            datas.put("brand", android.os.Build.BRAND);
            datas.put("model", android.os.Build.MODEL);

        }
    }

    static class TriggersEventReportsStrategy implements ReportStrategy {
        @Override
        public boolean needReport(Event event) {
            // Only events named exactly "selectcity", "order" or "pay" need an immediate report.
            // The match is case-sensitive, and a null event or a blank name returns false.
            if (event == null || TextUtils.isEmpty(event.getNm())) {
                return false;
            }
            String name = event.getNm();
            return "selectcity".equals(name) || "order".equals(name) || "pay".equals(name);
        }
    }

    public static class LocEventListener implements EventListener {
        private final Context context;

        public LocEventListener(Context context) {
            this.context = context;
        }

        @Override
        public void onEventLogged(Event event) {
            // A new collector runs for each event, so each one gets the cell and Wi-Fi data
            // current at the time it is logged.
            event.setLoc(new CellWifiCollector(context).getCellWifiJson());
        }
    }

    static class ChannelInterceptor implements AnalyseInterceptor {
        @Override
        public void process(Map<String, Object> datas) {
            datas.put("ch", BaseConfig.channel);
            datas.put("subcid", BaseConfig.subChannel);
        }
    }

    static class WifiInfoInterceptor implements AnalyseInterceptor {
        private final Context context;

        public WifiInfoInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public void process(Map<String, Object> datas) {
            // The APN is looked up again on each call, so it follows network changes.
            datas.put("apn", NetworkUtils2.getApn(context));
        }
    }

    static class AuthenticationInterceptor implements AnalyseInterceptor {
        final AnalyseInfos analyseInfos;

        public AuthenticationInterceptor(AnalyseInfos analyseInfos) {
            this.analyseInfos = analyseInfos;
        }

        @Override
        public void process(Map<String, Object> datas) {
            // A userId of 0 or less means no uid field is sent, while uuid is always sent.
            if (analyseInfos.userId > 0) {
                datas.put("uid", analyseInfos.userId);
            }
            datas.put("uuid", BaseConfig.uuid);
        }
    }

    static class GsonSerializer implements JsonSerializer {
        @Override
        public String serialize(Object o) {
            // Because it catches Throwable, even an Error from Gson yields the empty object "{}"
            // rather than a crash.
            String json = "{}";
            try {
                json = GsonProvider.getInstance().get().toJson(o);
            } catch (Exception ignore) {
            } catch (Throwable ignore) {
            }
            return json;
        }
    }

    static class LocationInterceptor implements AnalyseInterceptor {
        final AnalyseInfos analyseInfos;

        public LocationInterceptor(AnalyseInfos analyseInfos) {
            this.analyseInfos = analyseInfos;
        }

        @Override
        public void process(Map<String, Object> datas) {
            // Only a positive cityId counts as a known city. Otherwise city is "" and cityid is 0,
            // so both keys are always present.
            if (analyseInfos.cityId > 0) {
                datas.put("city", analyseInfos.cityName);
                datas.put("cityid", analyseInfos.cityId);
            } else {
                datas.put("city", "");
                datas.put("cityid", 0);
            }
            //经纬度
            if (analyseInfos.location != null) {
                datas.put("lat", analyseInfos.location.getLatitude());
                datas.put("lng", analyseInfos.location.getLongitude());
            }
        }
    }

    static class NetworkInterceptor implements AnalyseInterceptor {
        @Override
        public void process(Map<String, Object> datas) {
            // Read from BaseConfig at each call, so changes in the network are picked up.
            datas.put("mno", BaseConfig.networkOperator);
            datas.put("net", BaseConfig.getNetwork());
        }
    }

    @SuppressLint("NewApi")
    public static void applyEditor(SharedPreferences.Editor editor) {
        // apply writes to disk asynchronously on API 9 and higher. Older devices use the
        // synchronous commit.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
