package com.calmeren.mtzp.init;

import android.app.Application;
import android.content.Context;

import com.calmeren.mtzp.service.crashreport.CrashReportConfig;
import com.calmeren.mtzp.service.mapi.MApiManager;
import com.calmeren.mtzp.service.push.PushConfig;
import com.calmeren.mtzp.service.update.UpdateManager;
import com.dianping.base.push.pushservice.f;
import com.dianping.crashreport.DefaultReportPolicy;
import com.dianping.crashreport.JavaCrashHandler;
import com.dianping.imagemanager.utils.ImageManagerInitializer;
import com.dianping.update.core.DefaultUpdateManager;
import com.dianping.picasso.PicassoManager;
import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.common.sniffer.SnifferManager;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.crashreporter.CrashReporter;
import com.meituan.crashreporter.CrashReporterConfig;
import com.meituan.metrics.MetricsApp;
import com.meituan.metrics.MetricsConfig;

public class ZPApplication extends Application {
    private static ZPApplication instance;

    /** Live job-seeker home screens (Picasso boxes). */
    public static int picassoBoxCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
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
        // image, video and cache services (ImageRuntime, ImageEnvironment, VideoManager, CacheManager)
        new ImageManagerInitializer(this).init();
        // dynamic page runtime (JS engine host, view wrappers, common bridge modules)
        PicassoManager.init(this);
        MetricsApp.getInstance().init(this, new MetricsConfig());
        // crash reports: stored, uploaded by policy, Java crash hook; leftovers are sent again
        com.dianping.crashreport.CrashReporter.init(this, new CrashReportConfig(), new DefaultReportPolicy());
        JavaCrashHandler.install();
        com.dianping.crashreport.CrashReporter.resendPending();
        // push service: this device's token (PushTokenReceiver binds it to the user)
        f.init(this, new PushConfig(this));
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

    public static Context c() {
        return instance;
    }
}
