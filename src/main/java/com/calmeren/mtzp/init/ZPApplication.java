package com.calmeren.mtzp.init;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.calmeren.mtzp.service.crashreport.CrashReportConfig;
import com.calmeren.mtzp.service.mapi.MApiManager;
import com.calmeren.mtzp.service.push.PushConfig;
import com.calmeren.mtzp.service.update.UpdateManager;
import com.calmeren.mtzp.utils.DeviceInfo;
import com.dianping.base.push.pushservice.PushService;
import com.dianping.crashreport.DefaultReportPolicy;
import com.dianping.crashreport.JavaCrashHandler;
import com.dianping.imagemanager.utils.ImageManagerInitializer;
import com.dianping.update.core.DefaultUpdateManager;
import com.dianping.picasso.PicassoManager;
import com.dianping.picassoclient.PicassoClient;
import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.common.sniffer.SnifferManager;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.fmp.FmpConfig;
import com.meituan.android.fmp.FmpInitializer;
import com.meituan.android.base.BaseConfig;
import com.meituan.android.singleton.ContextHolder;
import com.meituan.android.singleton.ServiceInitializer;
import com.meituan.crashreporter.CrashReporter;
import com.meituan.crashreporter.CrashReporterConfig;
import com.meituan.metrics.MetricsApp;
import com.meituan.metrics.MetricsConfig;
import com.sankuai.common.utils.ProcessUtils;
import com.sankuai.xm.base.BaseManager;
import com.sankuai.xm.base.extendimpl.ExtendImpl;
import com.sankuai.xm.extendwrapper.WrapperRegistry;

public class ZPApplication extends Application {
    private static ZPApplication instance;

    /** Live job-seeker home screens (Picasso boxes). */
    public static int picassoBoxCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // app-wide singletons the libraries read: the context, the device facts of BaseConfig, and
        // the HTTP clients, NV network service and call factories (built on first use)
        ContextHolder.setContext(this);
        BaseConfig.init(this, DeviceInfo.getImei(), DeviceInfo.getPref("push-token"));
        BaseConfig.channel = DeviceInfo.getChannel();
        BaseConfig.configureUUID(DeviceInfo.getUuid());
        ServiceInitializer.initAll(getPackageName().equals(ProcessUtils.getCurrentProcessName(this)));
        CrashReporter.getInstance().init(this, new CrashReporterConfig() {
            @Override
            public String getAppKey() {
                return "mtzp";
            }

            @Override
            public String getAppId() {
                return getPackageName();
            }
        });
        LocateInitializer.init(this);
        // web container (KNB): environment, white lists, bridge answers
        KnbInit.init(this);
        // image, video and cache services (ImageRuntime, ImageEnvironment, VideoManager, CacheManager)
        new ImageManagerInitializer(this).init();
        // dynamic page runtime (JS engine host, view wrappers, common bridge modules)
        PicassoManager.init(this);
        // dynamic page scripts: cache, update requests, preloaded bundles
        PicassoClient.getInstance().init(this);
        // first-screen time (FMP) of every page, switched on by its Horn config
        FmpInitializer.startMonitoring(new FmpConfig() {
            @Override
            public Context getContext() {
                return ZPApplication.this;
            }

            @Override
            public int getBizId() {
                return 220;
            }

            @Override
            public String getChannel() {
                return "mtzp";
            }

            @Override
            public String getEnvironment() {
                return "prod";
            }

            @Override
            public String getLocatedCity() {
                return "";
            }

            @Override
            public boolean isDebug() {
                return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }
        });
        com.dianping.base.picasso.PicassoWidgetInit.init(this);
        MetricsApp.getInstance().init(this, new MetricsConfig());
        // crash reports: stored, uploaded by policy, Java crash hook; leftovers are sent again
        com.dianping.crashreport.CrashReporter.init(this, new CrashReportConfig(), new DefaultReportPolicy());
        JavaCrashHandler.install();
        com.dianping.crashreport.CrashReporter.resendPending();
        // push service: this device's token (PushTokenReceiver binds it to the user)
        PushService.init(this, new PushConfig(this));
        // update library: the core manager the shell's update check hands its info to
        com.dianping.update.core.UpdateManager.init(this,
                new DefaultUpdateManager(this, 22, MApiManager.getInstance().getMonitor()));
        // update check cache (service.update.UpdateManager)
        UpdateManager.getInstance().initUpdateCache();
        // statistics SDK (page views and clicks the screens write, quick reports, downgrading)
        Statistics.init(this, null);
        // device guard: fingerprint (DFP) report, root and proxy checks
        MTGuard.init(this);
        // Babel logs and sniffer reports (both steered by Horn), Holmes remote diagnostics
        SnifferManager.init(this);
        Holmes.init(this);
        // IM SDK base: the host implementations behind its wrappers and its preferences; the IM
        // client itself is set up when a dynamic page calls DXSDK.prepareByConfig
        WrapperRegistry.initTargets(ExtendImpl.getInstance());
        BaseManager.getInstance().init(this);
    }

    public static ZPApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }
}
