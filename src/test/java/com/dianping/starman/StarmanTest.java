package com.dianping.starman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dianping.starman.listener.DownloadListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import servers.ImageCdnServer;

/** Files are fetched from the CDN into their folder, by the caller's thread or the dispatcher. */
@RunWith(RobolectricTestRunner.class)
public class StarmanTest {
    private final ImageCdnServer cdn = newCdn();

    private static ImageCdnServer newCdn() {
        try {
            return new ImageCdnServer();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void tearDown() {
        cdn.stop();
    }

    @Test
    public void filesAreDownloadedSyncAndThroughTheDispatcher() throws Exception {
        Starman.setContext(RuntimeEnvironment.getApplication());
        final File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl");
        byte[] data = new byte[200 * 1024];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        final String url = cdn.put("/bundle.zip", data);

        DownloadTask task = Executors.newSingleThreadExecutor().submit(new Callable<DownloadTask>() {
            @Override
            public DownloadTask call() {
                return new DownloadTask.Builder(url, dir.getPath(), "bundle.zip").build().execute();
            }
        }).get();
        assertEquals(200, task.getResponseCode());
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "bundle.zip").toPath()));
        assertFalse(new File(dir, "bundle.zip_temp").exists());

        final String[] ended = new String[1];
        final DownloadTask missing = new DownloadTask.Builder(cdn.url("/gone.zip"), dir.getPath()).build();
        missing.setListener(new DownloadListener() {
            public void onStart(DownloadTask t) { }
            public void onProgress(DownloadTask t, long done, long total) { }
            public void onFinish(DownloadTask t) { ended[0] = "finish"; }
            public void onFail(DownloadTask t) { ended[0] = "fail " + t.getResponseCode(); }
            public void onCancel(DownloadTask t) { ended[0] = "cancel"; }
        });
        for (int i = 0; i < 500 && ended[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("fail -10007", ended[0]);
        assertTrue(cdn.hits("/gone.zip") >= 1);
    }

    @Test
    public void removingARunningTaskReportsCancel() throws Exception {
        Starman.setContext(RuntimeEnvironment.getApplication());
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl");
        String url = cdn.put("/big.zip", new byte[4 * 1024 * 1024]);
        final String[] ended = new String[1];
        DownloadTask task = new DownloadTask.Builder(url, dir.getPath(), "big.zip").build();
        task.setListener(new DownloadListener() {
            public void onStart(DownloadTask t) { }
            public void onProgress(DownloadTask t, long done, long total) { }
            public void onFinish(DownloadTask t) { ended[0] = "finish"; }
            public void onFail(DownloadTask t) { ended[0] = "fail"; }
            public void onCancel(DownloadTask t) { ended[0] = "cancel"; }
        });
        task.cancel();
        for (int i = 0; i < 500 && ended[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("cancel", ended[0]);
    }
}
