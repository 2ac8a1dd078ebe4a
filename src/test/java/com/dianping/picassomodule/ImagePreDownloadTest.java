/*
 * Serves a generated 30 by 12 blue PNG from a local ImageCdnServer and calls
 * moduleImageDownload.preDownload through a page built by ModuleBridgesTest.page, reading the
 * result with ModuleBridgesTest.answer. An image that is served answers success_complete with its
 * width, height and URL, and a path that was never put answers fail. The server is stopped in
 * finally, so a failed assertion doesn't leave it running.
 */
package com.dianping.picassomodule;

import static com.dianping.picassomodule.ModuleBridgesTest.answer;
import static com.dianping.picassomodule.ModuleBridgesTest.page;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dianping.imagemanager.Images;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.vc.PicassoVcListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import servers.ImageCdnServer;

/** moduleImageDownload.preDownload: a page fetches an image ahead and learns its size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePreDownloadTest {
    @Test
    public void imageSizeIsAnsweredAndAMissingImageFails() throws Exception {
        ImageCdnServer cdn = new ImageCdnServer();
        try {
            // put returns the full URL the image is served under; 30 by 12 is the size the answer
            // has to report.
            String url = cdn.put("/banner.png", Images.encode(30, 12, Color.BLUE, Bitmap.CompressFormat.PNG));
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            PicassoVcListener vc = page(activity, "moduleImageDownload", "preDownload");
            vc.callControllerMethod("run", new JSONBuilder().put("imageUrl", url).toJSONObject());
            String got = answer(vc);
            // An answer is "status:json", so the text before the first colon is the status.
            assertEquals("success_complete", got.substring(0, got.indexOf(':')));
            JSONObject size = new JSONObject(got.substring(got.indexOf(':') + 1));
            assertEquals(30, size.getInt("width"));
            assertEquals(12, size.getInt("height"));
            assertEquals(url, size.getString("imageUrl"));
            // Each page is destroyed once its answer has been checked.
            vc.onDestroy();

            PicassoVcListener missing = page(activity, "moduleImageDownload", "preDownload");
            missing.callControllerMethod("run", new JSONBuilder().put("imageUrl", cdn.url("/none.png")).toJSONObject());
            // Only the first four characters are compared, so any payload after "fail" is
            // accepted.
            assertEquals("fail", answer(missing).substring(0, 4));
            missing.onDestroy();
        } finally {
            cdn.stop();
        }
    }
}
