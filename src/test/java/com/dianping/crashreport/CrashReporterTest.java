package com.dianping.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.crashreport.init.CrashReportConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import servers.LogServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    private LogServer log;

    @After
    public void tearDown() {
        com.dianping.ApiHostConfig.getInstance().setHost("crashlog.example", null);
        if (log != null) {
            log.stop();
        }
    }

    private static CrashReportConfig config(final boolean debug) {
        return new CrashReportConfig() {
            @Override
            public String getAppId() {
                return "220";
            }

            @Override
            public boolean isDebug() {
                return debug;
            }

            @Override
            public JSONObject getCustomInfo() {
                return new JSONObject();
            }

            @Override
            public String getUrlSchemaHistory() {
                return "jobapp://jobs.shop.example/midway";
            }
        };
    }

    @Test
    public void uncaughtExceptionIsStoredUploadedAndShownOnTheReportScreen() throws Exception {
        log = new LogServer();
        com.dianping.ApiHostConfig.getInstance().setHost("crashlog.example", log.base());
        CrashReporter.init(RuntimeEnvironment.getApplication(), config(false), new DefaultReportPolicy());

        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
        try {
            JavaCrashHandler.install();
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
        List<byte[]> bodies = log.bodies("/broker-service/crashlog");
        for (int i = 0; i < 500 && (bodies.isEmpty() || CrashReporter.crashFile.exists()); i++) {
            Thread.sleep(10);
        }
        assertEquals(1, bodies.size());
        JSONObject payload = new JSONObject(new String(bodies.get(0), "UTF-8"));
        assertEquals("THROWABLE", payload.getString("category"));
        assertEquals("220", payload.getString("appId"));
        assertEquals("java.lang.IllegalStateException: boom", payload.getString("reason"));
        assertTrue(payload.getString("crashContent").contains("Url Schema history full:\njobapp://jobs.shop.example/midway"));
        assertFalse(CrashReporter.crashFile.exists());
        assertTrue(CrashReporter.crashBackupFile.exists());

        CrashReportActivity screen = Robolectric.buildActivity(CrashReportActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("imantou://i-mantou.meituan.com/crashreport?type=0"))).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.crash_contentLv);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(CrashReporter.readReport(3).split("\n").length, list.getAdapter().getCount());
        ((EditText) screen.findViewById(R.id.crash_searchEt)).setText("ILLEGALSTATE");
        screen.findViewById(R.id.crash_searchTv).performClick();
        assertTrue(CrashReporter.readReport(3).split("\n")[screen.matchIndex].toLowerCase().contains("illegalstate"));

        CrashReportActivity jni = Robolectric.buildActivity(CrashReportActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("imantou://i-mantou.meituan.com/crashreport?type=1"))).setup().get();
        assertEquals("没找到日志", ((TextView) jni.findViewById(R.id.crash_contentTv)).getText().toString());
    }

    @Test
    public void reportsAreLimitedToFiveADayPerTypeExceptInDebug() {
        Application app = RuntimeEnvironment.getApplication();
        DefaultReportPolicy policy = new DefaultReportPolicy();
        // reports within the window's first millisecond start it again, so the clock moves on
        for (int i = 0; i < 5; i++) {
            assertTrue(policy.allowReport(1, false, app));
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertFalse(policy.allowReport(1, false, app));
        assertTrue(policy.allowReport(1, true, app));
        assertTrue(policy.allowReport(2, false, app));
        assertTrue(policy.isEnabled(3));
        assertFalse(policy.isEnabled(4));
    }

    @Test
    public void mockCrashScreenThrowsThePickedErrorAndRepeatsAreNotRecovered() {
        com.dianping.crashreport.mock.DebugMockCrashActivity mock =
                Robolectric.setupActivity(com.dianping.crashreport.mock.DebugMockCrashActivity.class);
        try {
            mock.onItemClick(null, null, 2, 2);
            org.junit.Assert.fail();
        } catch (ClassCastException expected) {
        }

        Application app = RuntimeEnvironment.getApplication();
        com.dianping.utils.CrashRecovery.saveCrashInfo(app, "java.lang.ClassCastException at A");
        assertTrue(com.dianping.utils.CrashRecovery.shouldRecover(app));
        com.dianping.utils.CrashRecovery.saveCrashInfo(app, "java.lang.ClassCastException at A");
        assertFalse(com.dianping.utils.CrashRecovery.shouldRecover(app));
        com.dianping.utils.CrashRecovery.saveCrashInfo(app, "java.lang.NullPointerException at B");
        assertTrue(com.dianping.utils.CrashRecovery.shouldRecover(app));
    }
}
