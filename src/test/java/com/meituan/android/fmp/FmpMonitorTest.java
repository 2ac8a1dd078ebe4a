package com.meituan.android.fmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.monitor.metric.MetricReporterRegistry;
import com.meituan.android.common.horn.HornManager;
import com.meituan.android.fmp.horn.FmpHornConfig;
import com.meituan.android.fmp.open.FmpListener;
import com.meituan.android.fmp.utils.test.FillRateGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import servers.CommonServicesServer;
import servers.LogServer;

/**
 * With FMP switched on by its Horn config, a page's first-screen time (from page start to the last
 * layout that filled more of the screen) goes to the FMP listeners and the metric server when the
 * page is left.
 */
@RunWith(RobolectricTestRunner.class)
public class FmpMonitorTest {
    private static final String HORN_KEY = "android_fmp_toggle_mtzp";

    /** A page whose rows fill the screen. */
    public static class JobListActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout list = new LinearLayout(this);
            list.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < 30; i++) {
                TextView row = new TextView(this);
                row.setText("job " + i);
                row.setTextSize(24);
                list.addView(row);
            }
            setContentView(list);
        }
    }

    private static String gunzip(byte[] data) throws Exception {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** The app comes to the foreground, so Horn fetches its configs again; waits for the FMP switch. */
    private static void foreground(boolean sdkEnabled) throws InterruptedException {
        Robolectric.buildActivity(Activity.class).create().start().stop().destroy();
        // Horn fetches every registered config one after another
        for (int i = 0; i < 3000 && FmpHornConfig.isSdkEnabled() != sdkEnabled; i++) {
            Thread.sleep(10);
        }
        assertEquals(sdkEnabled, FmpHornConfig.isSdkEnabled());
    }

    @Test
    public void firstScreenTimeGoesToListenersAndMetricsWhenThePageIsLeft() throws Exception {
        CommonServicesServer horn = new CommonServicesServer();
        LogServer metrics = new LogServer();
        String hornServer = HornManager.server;
        HornManager.server = horn.url();
        com.dianping.ApiHostConfig.getInstance().setHost("metric.example", metrics.base());
        final Object[] heard = new Object[2];
        FmpListener listener = new FmpListener() {
            @Override
            public void onReadyToReportFmp(String page, float fmp, long fmpTimestamp, int statusCode, Map<String, String> tags) {
                heard[0] = page;
                heard[1] = fmp;
            }
        };
        try {
            // Horn follows the foreground of this run's app
            HornManager.init(RuntimeEnvironment.getApplication());
            horn.putHorn(HORN_KEY, "{\"sdkEnable\":true,\"openApiEnable\":true,\"catReportToggle\":true}");
            foreground(true);
            FmpManager.getInstance().addFmpListener(listener);

            ActivityController<JobListActivity> page = Robolectric.buildActivity(JobListActivity.class).create();
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            page.start().resume().visible();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            page.pause().stop().destroy();

            assertTrue(String.valueOf(heard[0]).contains("JobListActivity"));
            float fmp = (Float) heard[1];
            assertTrue("fmp " + fmp, fmp > 0 && fmp < 8000);
            MetricReporterRegistry.getInstance().flushAll();
            List<byte[]> bodies = metrics.bodies("/api/metric/v1");
            for (int i = 0; i < 500 && bodies.isEmpty(); i++) {
                Thread.sleep(10);
            }
            StringBuilder report = new StringBuilder();
            for (byte[] body : bodies) {
                report.append(gunzip(body));
            }
            assertTrue(report.toString(), report.toString().contains("FMP_Android"));
        } finally {
            FmpManager.getInstance().removeFmpListener(listener);
            horn.putHorn(HORN_KEY, "{\"sdkEnable\":false}");
            foreground(false);
            // nothing of this page stays queued for the next test's metric server
            MetricReporterRegistry.getInstance().flushAll();
            HornManager.server = hornServer;
            com.dianping.ApiHostConfig.getInstance().setHost("metric.example", null);
            horn.stop();
            metrics.stop();
        }
    }

    @Test
    public void fillRateOverlayDrawsItsLines() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        FillRateGridView overlay = new FillRateGridView(activity);
        parent.addView(overlay);
        overlay.setFillMaps(new byte[]{1, 0, 1}, new byte[]{1, 1}, new Rect(0, 0, 20, 20));
        parent.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 100, 100);
        final int[] lines = new int[1];
        parent.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lines[0]++;
            }
        });
        // one tick for each entry of both maps
        assertEquals(5, lines[0]);
    }
}
