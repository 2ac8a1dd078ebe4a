package com.calmeren.mtzp.service.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.dianping.monitor.MonitorService;
import com.dianping.update.core.ProgressCallback;
import com.dianping.update.core.UpdateConfig;
import com.dianping.update.core.UpdateController;
import com.dianping.update.core.VisibilityType;
import com.dianping.update.download.DownloadListener;
import com.dianping.update.model.DownloadState;
import com.dianping.update.model.UpdateInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import servers.MapiServer;

/** The update check asks the API for this version's update and keeps the answer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private MapiServer server;
    private UpdateInfo handedOn;

    @After
    public void tearDown() {
        com.dianping.ApiHostConfig.getInstance().setHost("mapi.example", null);
        server.stop();
    }

    /** The update controller records the info the check hands on. */
    private UpdateController controller() {
        return new UpdateController() {
            public boolean checkUpdate() { return false; }
            public void startDownload(String url, VisibilityType v) { }
            public void cancelDownload() { }
            public void checkInstall(Context c) { }
            public UpdateInfo getUpdateInfo() { return handedOn; }
            public void setUpdateInfo(UpdateInfo info) { handedOn = info; }
            public int getLatestVersionCode() { return 22; }
            public MonitorService getMonitor() { return null; }
            public DownloadState getUpdateState() { return null; }
            public void setDownloadStatus(DownloadListener.UpdateStatus s) { }
            public DownloadListener getDownloadTask() { return null; }
            public UpdateConfig getConfig() { return null; }
            public ProgressCallback getProgressCallback() { return null; }
        };
    }

    private static void check() throws InterruptedException {
        final boolean[] done = new boolean[1];
        UpdateManager.getInstance().checkUpdate(new UpdateManager.UpdateCallback() {
            @Override
            public void onComplete() {
                done[0] = true;
            }
        });
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done[0]);
    }

    @Test
    public void newerVersionIsKeptAndItsPromptIsSuppressedAfterFiveRetries() throws Exception {
        server = new MapiServer();
        com.dianping.ApiHostConfig.getInstance().setHost("mapi.example", server.base());
        Application app = RuntimeEnvironment.getApplication();
        // the app already made one at launch, bound to the first test's Application
        java.lang.reflect.Field made = com.dianping.update.core.UpdateManager.class.getDeclaredField("instance");
        made.setAccessible(true);
        made.set(null, null);
        com.dianping.update.core.UpdateManager.init(app, controller());
        server.answer("/mapi/framework/checkupdate.bin", 200, MapiServer.Archive.object(2327,
                2633, true, 15342, 25, 63116, "4.4.0", 50542, "https://storage.example/mtzp.apk",
                59257, "ab12", 29739, false, 99, "ignored"));

        check();
        assertEquals("versioncode=22&appid=220", server.received.get(0).query);
        assertTrue(server.received.get(0).headers.get("pragma-os").startsWith("MApi 1.3 ("));
        UpdateInfo info = UpdateManager.getInstance().getUpdateInfo();
        assertEquals(25, info.versionCode);
        assertEquals("4.4.0", info.versionName);
        assertEquals("馒头招聘", info.appName);
        assertEquals("https://storage.example/mtzp.apk", info.url);
        assertEquals(info, handedOn);

        for (int i = 0; i < 4; i++) {
            UpdateManager.getInstance().increaseRetryCount();
        }
        assertFalse(UpdateManager.getInstance().shouldSuppressUpdate());
        UpdateManager.getInstance().increaseRetryCount();
        UpdateManager.getInstance().increaseRetryCount();
        assertTrue(UpdateManager.getInstance().shouldSuppressUpdate());

        // the same version again keeps the count; a failed check keeps the info
        check();
        assertTrue(UpdateManager.getInstance().shouldSuppressUpdate());
        server.answer("/mapi/framework/checkupdate.bin", 500, new byte[0]);
        check();
        assertEquals(25, UpdateManager.getInstance().getUpdateInfo().versionCode);
        UpdateManager.getInstance().getUpdateInfo().forceUpdate = true;
        assertFalse(UpdateManager.getInstance().shouldSuppressUpdate());
    }
}
