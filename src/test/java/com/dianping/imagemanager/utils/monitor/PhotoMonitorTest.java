/*
 * Exercises the photo monitor on real decoded images: the warning bits computeWarningCode gives
 * for an image against a view size and optional MonitorConfig, and the JSON a SchemeReport builds
 * from the activity's scheme, the view id and the recorded scheme history. load writes a grey PNG
 * to a temp file and decodes it synchronously through ImageDownloader, so every DownloadResult
 * carries real dimensions. A third test checks that clicking a DPNetworkImageView with a GA string
 * logs an "MGE" interaction event.
 */
package com.dianping.imagemanager.utils.monitor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.imagemanager.Images;
import com.dianping.imagemanager.utils.downloadphoto.DownloadResult;
import com.dianping.imagemanager.utils.downloadphoto.ImageDownloader;
import com.dianping.imagemanager.utils.downloadphoto.ImageRequest;
import com.dianping.util.SchemeHistory;
import com.dianping.judas.interfaces.SchemeProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoMonitorTest {

    /**
     * Supplies the page scheme that the report copies into its "scheme" field.
     */
    public static class SchemeActivity extends Activity implements SchemeProvider {
        public String getScheme() {
            return "shop";
        }
    }

    private DownloadResult load(int w, int h) throws Exception {
        File f = File.createTempFile("img", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(Images.encode(w, h, Color.GRAY, Bitmap.CompressFormat.PNG));
        }
        // The temp file's path is the request URL, so the result comes from a synchronous local
        // decode with no network.
        return ImageDownloader.getInstance().execSync(new ImageRequest.Builder(f.getPath()).build());
    }

    @Test
    public void flagsOversizedImagesForTheView() throws Exception {
        DownloadResult big = load(1500, 600);
        // A 1500×600 image in a 100×100 view yields bits 1 and 4 together. A zero view height
        // leaves only bit 1. A 300×300 image in a 1000×1000 view yields nothing. With the given
        // config, the same big image in a 1000×1000 view yields only bit 2.
        assertEquals(1 | 4, PhotoMonitor.computeWarningCode(100, 100, big, null));
        assertEquals(1, PhotoMonitor.computeWarningCode(100, 0, big, null));
        assertEquals(0, PhotoMonitor.computeWarningCode(1000, 1000, load(300, 300), null));
        assertEquals(2, PhotoMonitor.computeWarningCode(1000, 1000, big, new MonitorConfig().setMaxDimension(2000).setMaxFileSize(10)));
    }

    @Test
    public void reportNamesTheViewAndThePageHistory() throws Exception {
        SchemeActivity activity = Robolectric.buildActivity(SchemeActivity.class).setup().get();
        // Of these two records, the expected "schemeHistory" holds only the second record's URL,
        // ending in a newline.
        SchemeHistory.records.add("show dianping://home 1 x");
        SchemeHistory.records.add("show dianping://shop?id=1 2 x");
        DPNetworkImageView view = new DPNetworkImageView(activity);
        // The report names the view by its resource entry name, so android.R.id.icon comes out as
        // "icon".
        view.setId(android.R.id.icon);
        PhotoReportTask task = new SchemeReport(new MonitorParams(activity, view.getId(), 100, 100, "u", load(400, 400), "feed", null, 4));
        JSONObject json = task.buildJson();
        assertEquals("icon", json.getString("viewId"));
        assertEquals("feed", json.getString("business"));
        assertEquals("shop", json.getString("scheme"));
        assertEquals("dianping://shop?id=1\n", json.getString("schemeHistory"));
    }

    @Test
    public void clickOnAnImageSendsAnInteractionEvent() {
        DPNetworkImageView view = new DPNetworkImageView(Robolectric.buildActivity(Activity.class).setup().get());
        view.setGAString("banner");
        view.setOnClickListener(v -> { });
        // The log is cleared so only events from this click are searched. The event must appear
        // under the "GAHelper" tag with "nm":"MGE" and the GA string "banner".
        ShadowLog.clear();
        view.performClick();
        boolean sent = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAHelper")) {
            sent |= item.msg.contains("\"nm\":\"MGE\"") && item.msg.contains("banner");
        }
        assertTrue(sent);
    }
}
