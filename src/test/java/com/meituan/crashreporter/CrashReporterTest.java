/*
 * Checks crash reporting against a local ReportServer whose URL goes into CrashUploader.reportUrl
 * before each test: a caught exception reported directly, an uncaught exception on a new thread,
 * and a report kept on disk while the server refuses it and then sent by the next init. Init
 * queues its work on ThreadPoolManager, so setUp and the retry test queue an empty task after it
 * and wait, expecting the earlier work to be done by then. A last test checks that the library's
 * layout, id and string resources resolve through its R.
 */
package com.meituan.crashreporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.reportserver.ReportServer;
import com.meituan.crashreporter.crash.CrashManager;
import com.meituan.crashreporter.crash.CrashUploader;
import com.meituan.crashreporter.thread.ThreadPoolManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        server = new ReportServer();
        // Set before init, so that the uploader, including any resend of kept reports, posts to
        // this test's server.
        CrashUploader.reportUrl = server.url("/crash");
        // ZPApplication started the reporter once per process; the uploader follows this test's files.
        CrashManager.getInstance().init(RuntimeEnvironment.getApplication());
        drainReporterThread();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aCaughtExceptionIsReportedWithTheAppsKey() throws Exception {
        // The report is expected to reach the server before reportCrash returns, carrying the app
        // key mtzp, the given message and the stack trace text as its log.
        CrashReporter.reportCrash(new IllegalStateException("caught-for-report"), 1, "test", true);
        assertEquals(1, server.crashes.size());
        JSONObject report = new JSONObject(server.crashes.get(0));
        assertEquals("mtzp", report.getString("appKey"));
        assertEquals("test", report.getString("message"));
        assertTrue(report.getString("log").startsWith("java.lang.IllegalStateException: caught-for-report"));
    }

    @Test
    public void anUncaughtExceptionIsReportedBeforeTheThreadDies() throws Exception {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalArgumentException("uncaught-for-report");
            }
        }, "crashing");
        // join waits for the thread to die; by then the report is expected on the server, with a
        // message built from the thread's name.
        thread.start();
        thread.join();
        assertEquals(1, server.crashes.size());
        JSONObject report = new JSONObject(server.crashes.get(0));
        assertEquals("crash in thread crashing", report.getString("message"));
        assertTrue(report.getString("log").contains("uncaught-for-report"));
    }

    @Test
    public void aReportTheServerRefusesIsKeptAndSentOnTheNextStart() throws Exception {
        // While failing is set the server refuses uploads, so the report is expected to be written
        // as one file under filesDir/crash_reporter and nothing recorded on the server.
        server.failing = true;
        CrashReporter.reportCrash(new RuntimeException("kept-for-later"), 1, "later", true);
        File kept = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash_reporter");
        assertEquals(1, kept.list().length);
        assertTrue(server.crashes.isEmpty());

        server.failing = false;
        // Running init again with the server accepting is expected to resend the kept file and
        // then delete it, leaving the directory empty.
        CrashManager.getInstance().init(RuntimeEnvironment.getApplication());
        drainReporterThread();
        assertEquals(1, server.crashes.size());
        assertTrue(server.crashes.get(0).contains("kept-for-later"));
        assertEquals(0, kept.list().length);
    }

    @Test
    public void theResourcesOfTheLibrarysRKeepTheirIds() {
        android.view.View view = android.view.LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.commonutil_progress_custome, null);
        android.widget.TextView content = (android.widget.TextView) view.findViewById(R.id.content);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.commonutil_data_loading), content.getText().toString());
        assertTrue(view.findViewById(R.id.bar) instanceof android.widget.ProgressBar);
        assertEquals("浙江", RuntimeEnvironment.getApplication().getString(R.string.commonutil_idutils_areacode_zhejiang));
    }

    /**
     * Queues an empty task on the reporter's pool and waits up to 20 seconds for it, failing the
     * test on timeout; work queued before it by init is expected to have finished by then.
     */
    private static void drainReporterThread() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }
}
