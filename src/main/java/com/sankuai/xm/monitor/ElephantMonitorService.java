/*
 * Collects device, app and environment details into a shared static ReportInfo and turns named
 * events into ReportBeans that are queued with ReportScheduler. Initialization has two phases:
 * onSyncInit runs initService, which creates the scheduler and the bean builder, and onAsyncInit
 * runs applyConfig, which fills ReportInfo and starts the scheduler. The public report methods
 * differ only in the priority they pass. buildAndDeliver builds each bean either on the calling
 * thread or on an IO pool thread, then hands it to dispatchBean, which filters, logs and enqueues
 * it.
 */
package com.sankuai.xm.monitor;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;

import com.sankuai.xm.base.BaseManager;
import com.sankuai.xm.base.InitParams;
import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.extendimpl.ExtendImpl;
import com.sankuai.xm.base.init.InitModule;
import com.sankuai.xm.base.util.AppUtils;
import com.sankuai.xm.base.trace.Tracer;
import com.sankuai.xm.base.util.net.NetworkMonitor;
import com.sankuai.xm.log.Logger2;
import com.sankuai.xm.monitor.report.ReportBeanBuilder;
import com.sankuai.xm.monitor.report.ReportScheduler;
import com.sankuai.xm.monitor.report.TraceProcessor;
import com.sankuai.xm.monitor.report.db.ReportBean;
import com.sankuai.xm.monitor.report.sample.SampleController;
import com.sankuai.xm.threadpool.scheduler.IoTaskScheduler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 大象监控系统
 * 该类为监控服务统一管理类
 * 负责监控服务的对外统一接口
 */
public class ElephantMonitorService extends InitModule {
    /**
     * Created lazily by getInstance; volatile so the unsynchronized first null check sees a fully
     * constructed object.
     */
    private static volatile ElephantMonitorService instance;
    /**
     * reportScheduler, beanBuilder and context stay null until initService runs, so every report
     * method returns early before then.
     */
    private ReportScheduler reportScheduler;
    private ReportBeanBuilder beanBuilder;
    private Context context;

    /**
     * When true, dispatchBean still builds and logs beans but does not enqueue them.
     */
    private static boolean disabled = false;
    /**
     * Static and created eagerly, so setAppVersion can write to it before any instance or init
     * exists.
     */
    private static ReportInfo reportInfo = new ReportInfo();

    public static class ElephantConfig extends InitParams {
        public String tag;
    }

    @Override
    protected void onAsyncInit(Object object) {
        // Depends on onSyncInit having run first: applyConfig starts reportScheduler and only logs
        // an error if it is still null.
        applyConfig((ElephantConfig) object);
    }

    @Override
    protected void onSyncInit(Object object) {
        initService((ElephantConfig) object);
    }

    private ElephantMonitorService() {
    }

    /**
     * Sets up only the objects that later calls need (context, scheduler, bean builder and trace
     * listener); the report fields are filled afterwards by applyConfig.
     */
    protected void initService(ElephantConfig config) {//仅初始化
        context = config.context;
        reportScheduler = ReportScheduler.getInstance();
        reportScheduler.init(config.context);
        beanBuilder = new ReportBeanBuilder();
        Tracer.addListener(new TraceProcessor());
        Logger2.info("ElephantMonitorService", "ElephantMonitorService:: new");
    }

    protected void applyConfig(ElephantConfig config) {
        String environment = null;
        // Maps the network setting to a short environment tag; any value other than the three
        // named ones, including production, falls through to "prod".
        switch (config.networkSetting) {
            case ENV_DEVELOP:
                environment = "dev";
                break;
            case ENV_TEST:
                environment = "test";
                break;
            case ENV_STAGING:
                environment = "st";
                break;
            default:
                environment = "prod";
                break;
        }
        reportInfo.setUserId(config.mode);
        reportInfo.setPackageName(AppUtils.resolvePackageName(config.context, config.context.getPackageName()));
        reportInfo.setChannel(AppUtils.getChannel(context, config.mode));
        reportInfo.setDeviceId(AppUtils.getDeviceId());
        reportInfo.setManufacturer(Build.MANUFACTURER);
        reportInfo.setSdkVersion(trimVersion(config.tag));
        reportInfo.setEnvironment(environment);
        // An app version already set through setAppVersion is kept; the package version name is
        // used only when none is set.
        if(TextUtils.isEmpty(reportInfo.getAppVersion())){
            reportInfo.setAppVersion(AppUtils.getVersionName(context));
        }
        // The ROM info and sampling setup run before the scheduler starts, so ReportInfo is
        // complete before queued beans can be sent.
        loadRomInfo();
        SampleController.init(config.context);
        if (reportScheduler != null) {
            reportScheduler.start();
        } else {
            Logger2.error("ElephantMonitorService", "ElephantMonitorService:: is not create");
        }
    }

    @Override
    public String getName() {
        return "ElephantMonitorService";
    }

    /**
     * The method is already synchronized, so the inner block on BaseManager.class and the second
     * null check only repeat the guard; either way only one instance is created.
     */
    public static synchronized ElephantMonitorService getInstance() {
        if (instance == null) {
            synchronized (BaseManager.class) {
                if (instance == null) {
                    instance = new ElephantMonitorService();
                }
            }
        }
        return instance;
    }

    /**
     * 设置SDK对应的APP版本号
     */
    public static void setAppVersion(String appVersion){
        // Trims the value only when it equals the version from ExtendImpl; any other string,
        // including null or empty, is stored unchanged.
        if(!TextUtils.isEmpty(appVersion) && appVersion.equals(ExtendImpl.getInstance().getVersion())){
            appVersion = trimVersion(appVersion);
        }
        Logger2.info("ElephantMonitorService", "ElephantMonitorService::setAppVersion:: appVersion is " + appVersion);
        reportInfo.setAppVersion(appVersion);
    }

    // 版本号段数不是 3 时取前三段；无法截取时原样返回
    private static String trimVersion(String appVersion){
        try{
            String[] ver = appVersion.split("\\.");
            if(ver.length != 3){
                appVersion = ver[0] + "." + ver[1] + "." + ver[2];
            }
        }catch (Exception e){
            // ignore
        }
        return appVersion;
    }

    /**
     * 设置用户ID
     */
    public void setUserId(long userId){
        // A write happens only when the id changes; repeated calls with the same id leave
        // ReportInfo untouched.
        if(reportInfo.getUserId() != userId){
            reportInfo.setUserId(userId);
        }
    }

    /**
     * 上报事件，传入事件name和事件参数
     */
    public void reportEvent(String name, Map<String, Object> params) {
        // The ordinary event path: it builds on the calling thread unless that thread is the main
        // thread.
        reportEventWithPriority(name, params, 11);
    }

    /**
     * 上报事件，传入事件name和事件参数，始终在工作线程中生成上报数据
     */
    public void reportEventNow(String name, Map<String, Object> params) {
        // Unlike reportEvent, it passes postToWorker=true, so the bean is always built on the IO
        // pool and params always gets a ts_preset timestamp.
        if (beanBuilder == null) {
            Logger2.info("ElephantMonitorService", "ElephantMonitorService::logEvent:: is not create");
            return;
        }
        buildAndDeliver(name, params, new Callback<ReportBean>() {
            @Override
            public void onSuccess(ReportBean reportBean) {
                dispatchBean(reportBean, 11);
            }

            @Override
            public void onFailure(int code, String reason) {
                ;
            }

        }, true);
    }

    /**
     * 上报事件，传入事件name和事件参数
     */
    public void reportErrorEvent(String name, Map<String, Object> params) {
        reportEventWithPriority(name, params, 28);
    }

    /**
     * 流量上报
     */
    public void reportTrafficEvent(String name, Map<String, Object> params) {
        reportEventWithPriority(name, params, 8);
    }

    /**
     * Shared by the normal, error and traffic reports; the priority is captured by the callback
     * and set on the bean in dispatchBean.
     */
    private void reportEventWithPriority(final String name, Map<String, Object> params, final int priority) {
        if (beanBuilder == null) {
            Logger2.info("ElephantMonitorService", "ElephantMonitorService::logEvent:: is not create");
            return;
        }

        buildAndDeliver(name, params, new Callback<ReportBean>() {
            @Override
            public void onSuccess(ReportBean reportBean) {
                dispatchBean(reportBean, priority);
            }

            @Override
            public void onFailure(int code, String reason) {
                ;
            }

        },false);
    }

    /**
     * Drops null beans and beans whose value is longer than 10240 characters, logging either case.
     * Otherwise it logs the value, sets the priority and enqueues the bean unless disabled is set.
     */
    private void dispatchBean(ReportBean reportBean, int priority){
        if (reportBean == null) {
            Logger2.info("ElephantMonitorService", "ElephantMonitorService::logEvent:: reportBean is null");
        } else {
            if (!TextUtils.isEmpty(reportBean.value) && reportBean.value.length() > 10240) {
                Logger2.info("ElephantMonitorService", "ElephantMonitorService::logEvent:: value is to large" + reportBean.value.length());
            } else {
                // Priorities below 11 are logged as realtime, or as error when the priority is 3.
                // Higher priorities are logged as plain events, except beans named "net_traffic2",
                // which are not logged but are still enqueued.
                if(priority < 11){
                    if(priority == 3){
                        Logger2.info("ElephantMonitorService", "ElephantMonitorService::logEvent:: error event = " + reportBean.value);
                    }else{
                        Logger2.info("ElephantMonitorService", "ElephantMonitorService::logEvent:: realtime event = " + reportBean.value);
                    }
                }else if(!"net_traffic2".equals(reportBean.name)){
                    Logger2.info("ElephantMonitorService", "ElephantMonitorService::logEvent:: event = " + reportBean.value);
                }
                // The priority is written onto the bean here rather than in the builder, so the
                // same builder serves every report type.
                reportBean.priority = priority;
                if(!disabled){
                    ReportScheduler.getInstance().enqueue(reportBean);
                }
            }
        }
    }

    /**
     * The callback only ever receives onSuccess here; onFailure is never called, and a null build
     * result reaches dispatchBean as null.
     */
    private void buildAndDeliver(final String name, Map<String, Object> params, final Callback<ReportBean> callback, boolean postToWorker){
        ReportBean reportBean = null;
        // 主线程或要求异步时，在工作线程中生成上报数据
        if (Looper.myLooper() == Looper.getMainLooper() || postToWorker) {
            // A null params map is replaced with a new one so that the timestamp below can be
            // added.
            if(params == null){
                params = new HashMap<String, Object>();
            }
            // Records the time of the call before the build is deferred. This writes into the
            // caller's map, and it happens only on the worker path, not on the synchronous one.
            params.put("ts_preset",System.currentTimeMillis());
            final Map<String, Object> finalParams = params;
            // Runs the build and the callback on the IO pool with task type 22, so the main thread
            // never builds beans.
            IoTaskScheduler.getInstance().execute(22,new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(beanBuilder.build(name, finalParams));
                }
            });
        }else{
            // On a background thread, when postToWorker is false, the bean is built and dispatched
            // synchronously on the caller's thread.
            reportBean = beanBuilder.build(name, params);
            callback.onSuccess(reportBean);
        }
    }

    public ReportInfo getReportInfo() {
        return reportInfo;
    }

    public String getUniqueId() {
        return AppUtils.getUniqueId(context);
    }

    public int getNetworkType() {
        // Returns -1 until initService has stored the context.
        return (context != null) ? NetworkMonitor.getNetworkType(context) : -1;
    }

    /**
     * Fills ReportInfo's ROM name and version from system build properties, caching them in
     * preferences for 24 hours. Any exception, such as an unreadable build.prop, is printed and
     * leaves the ROM fields unset.
     */
    private void loadRomInfo() {
        try {
            long ttl = BaseManager.getPreferences().getLong("s_room_time", 0L);
            final long day = 24 * 60 * 60 * 1000;//24小时
            final String KEY_NAME = "s_room_name";
            final String KEY_VERSION = "s_room_version";
            String name = BaseManager.getPreferences().getString(KEY_NAME, "");
            String version = BaseManager.getPreferences().getString(KEY_VERSION, "");
            // Re-reads the properties when nothing is cached (timestamp 0) or when the cache is
            // more than a day old; otherwise the cached values are used.
            if(ttl == 0 || ((System.currentTimeMillis() - ttl ) > day) ){
                Properties prop = new Properties();
                FileInputStream fi = new FileInputStream(new File(Environment.getRootDirectory(),"build.prop"));
                try {
                    prop.load(fi);
                } finally {
                    fi.close();
                }
                // Devices whose brand is google return here, so nothing is set and nothing is
                // cached. Because the timestamp is never written, build.prop is read again on
                // every start.
                if("google".equalsIgnoreCase(prop.getProperty("ro.product.brand"))){
                    return;
                }
                String brand = prop.getProperty("ro.product.brand");
                if ("xiaomi".equalsIgnoreCase(brand)) {
                    brand = "MIUI " + prop.getProperty("ro.miui.ui.version.name");
                    version = prop.getProperty("ro.miui.ui.version.code");
                } else if ("meizu".equalsIgnoreCase(brand)) {
                    String displayId = prop.getProperty("ro.build.display.id");
                    if (!TextUtils.isEmpty(displayId)) {
                        int index = displayId.indexOf(" ");
                        if (index > -1 && index + 1 < displayId.length()) {
                            brand = displayId.substring(0, index);
                            version = displayId.substring(index + 1, displayId.length());
                        } else {
                            brand = "Flyme";
                            version = prop.getProperty("ro.build.display.id");
                        }
                    } else {
                        brand = "Flyme";
                        version = prop.getProperty("ro.build.display.id");
                    }
                } else if ("huawei".equalsIgnoreCase(brand)){
                    if (prop.containsKey("ro.build.version.emui")) {
                        String emviVersion = prop.getProperty("ro.build.version.emui");
                        if (!TextUtils.isEmpty(emviVersion)){
                            // Example: "EmotionUI_8.0.0" gives brand "EmotionUI" and version
                            // "8.0.0". With no underscore, or an underscore at the end, it falls
                            // back to "Huawei" and the display id.
                            int index = emviVersion.indexOf("_");
                            if (index > -1 && index + 1 < emviVersion.length()) {
                                brand = emviVersion.substring(0, index);
                                version = emviVersion.substring(index + 1, emviVersion.length());
                            } else {
                                brand = "Huawei";
                                version = prop.getProperty("ro.build.display.id");
                            }
                        } else {
                            brand = "Huawei";
                            version = prop.getProperty("ro.build.display.id");
                        }
                    } else {
                        // When build.prop lacks the EMUI key, the same parsing is applied to the
                        // value read through getprop.
                        String emviVersion = getSystemProperty("ro.build.version.emui");
                        if (!TextUtils.isEmpty(emviVersion)) {
                            int index = emviVersion.indexOf("_");
                            if (index > -1 && index + 1 < emviVersion.length()) {
                                brand = emviVersion.substring(0, index);
                                version = emviVersion.substring(index + 1, emviVersion.length());
                            } else {
                                brand = "Huawei";
                                version = prop.getProperty("ro.build.display.id");
                            }
                        } else {
                            brand = "Huawei";
                            version = prop.getProperty("ro.build.display.id");
                        }
                    }
                } else {
                    version = prop.getProperty("ro.build.display.id");
                }
                // For any brand not handled above, the raw ro.product.brand value is kept as the
                // name and the display id is used as the version.
                reportInfo.setRoomName(brand);
                reportInfo.setRoomVersion(version);
                // Caches name, version and the read time together, so the next start within a day
                // takes the else branch.
                BaseManager.getPreferences().edit().putString(KEY_NAME, brand).putString(KEY_VERSION, version).putLong("s_room_time", System.currentTimeMillis()).apply();
            }else{
                // On a cache hit, name is "" when the stored key is missing, because the default
                // passed to getString is "".
                reportInfo.setRoomName(name);
                reportInfo.setRoomVersion(version);
            }
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the getprop command in a separate process and returns the first line it prints. It
     * returns null when the command cannot be run or prints nothing.
     */
    public static String getSystemProperty(String propName) {
        // get system property, "ro.build.version.emui" is what we want
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 512);
            String property = input.readLine();
            input.close();
            // Setting input to null keeps the finally block from closing the reader a second time
            // after a successful read.
            input = null;
            return property;
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
    }

}
